package io.fi0x.javasynth;

/**
 * A special Exception class for Java-Synth methods.
 */
public class JavaSynthException extends Exception
{
    /**
     * Creates a new Exception to be thrown.
     * @param message A message that will get displayed by this Exception
     */
    public JavaSynthException(String message)
    {
        super(message);
    }

    /**
     * Creates a new Exception to be thrown.
     * @param message A message that will get displayed by this Exception.
     * @param cause The root-cause for this Exception-Object to be thrown.
     */
    public JavaSynthException(String message, Exception cause)
    {
        // The cause is kept as the exception's cause, so getCause() returns the wrapped MIDI or
        // sampling failure.
        super(message, cause);
    }
}
