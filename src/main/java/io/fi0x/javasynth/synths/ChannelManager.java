package io.fi0x.javasynth.synths;

import io.fi0x.javalogger.logging.LOG;

import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

/**
 * Tracks which synthesizer channels are handed out. The state is static, so every caller in the
 * JVM shares it.
 */
public class ChannelManager
{
    /* Free state of every channel of the synth. 9 is percussion, so it will be reserved by this class
     * Looks like this:      [  true,  true, false,  true]
     */
    private static boolean[] freeChannels = null;

    /**
     * This method is used to reserve a free channel.
     *
     * @return -1 if no more channels are available or the channel number otherwise
     */
    public static int getFreeChannel()
    {
        // The table is built on first use. If loading fails it stays null, and the next call tries
        // again.
        if(freeChannels == null)
            if(!loadChannels()) return -1;

        //Reserve channel 9, as it is used for percussion instruments
        if(freeChannels.length > 9)
            freeChannels[9] = false;

        // The lowest free index wins. Channel 9 is marked busy again on every call, so freeing it
        // never makes it available.
        for (int i = 0; i < freeChannels.length; i++)
        {
            if(freeChannels[i])
            {
                freeChannels[i] = false;
                return i;
            }
        }
        return -1;
    }

    /**
     * This method will free a single channel when it is not in use anymore
     *
     * @param channel The channel that should be freed
     *
     * @return Whether the channel was freed successfully or not
     */
    public static boolean freeChannel(int channel)
    {
        if(freeChannels == null)
            if(!loadChannels()) return false;

        // Only the range is checked, so freeing a channel that is already free still returns true.
        if(channel < 0 || channel >= freeChannels.length)
        {
            LOG.WARN("Channel '" + channel + "' is not available to free", "JavaSynth", 4353243);
            return false;
        }

        //Not checking whether the channel was reserved before freeing it again
        freeChannels[channel] = true;
        return true;
    }

    private static boolean loadChannels()
    {
        try
        {
            freeChannels = new boolean[MidiSystem.getSynthesizer().getChannels().length];
        }
        catch (MidiUnavailableException e)
        {
            LOG.ERROR("Could not load free channels of synth", "JavaSynth", 4353244, e);
            return false;
        }
        // Every channel starts free. The count comes from the default synthesizer's channel array.
        Arrays.fill(freeChannels, true);
        return true;
    }

}
