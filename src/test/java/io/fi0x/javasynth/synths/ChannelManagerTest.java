/*
 * Checks how ChannelManager hands out channels 0 to 15, skipping 9. The lowest free channel is
 * reserved first, and -1 means none is left. freeChannel returns true only for indexes in range,
 * and a freed channel is handed out again before any higher one.
 */
package io.fi0x.javasynth.synths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChannelManagerTest
{
    @Test
    void reservesTheLowestFreeChannelButNeverNine()
    {
        // Channel 9 is never handed out, yet freeing it still returns true.
        assertTrue(ChannelManager.freeChannel(9));
        List<Integer> reserved = new ArrayList<>();
        // The cap of 16 ends the loop even if -1 never came back.
        for (int channel = ChannelManager.getFreeChannel(); channel != -1 && reserved.size() < 16; channel = ChannelManager.getFreeChannel())
            reserved.add(channel);
        try
        {
            assertFalse(reserved.contains(9));
            assertEquals(reserved.stream().sorted().toList(), reserved);
            assertEquals(-1, ChannelManager.getFreeChannel());

            int middle = reserved.get(reserved.size() / 2);
            assertTrue(ChannelManager.freeChannel(middle));
            // The freed middle channel is the lowest free one, so it is handed out next.
            assertEquals(middle, ChannelManager.getFreeChannel());
        }
        finally
        {
            // Releases every reservation so later tests, such as SynthManagerTest, still find free
            // channels.
            reserved.forEach(ChannelManager::freeChannel);
        }
    }

    @Test
    void refusesToFreeChannelsOutsideTheRange()
    {
        assertFalse(ChannelManager.freeChannel(16));
        assertFalse(ChannelManager.freeChannel(-1));
    }
}
