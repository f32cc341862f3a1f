/*
 * Builds two job specs for a JobSchedulerBase subclass. The constructor copies AppInfo's primary
 * and secondary labels only when the given label equals one decoded constant. loadTasks then pairs
 * each label with a long read from the extras under two decoded keys. If the label does not match,
 * both label fields stay null and loadTasks still builds its two specs with null labels.
 */
package com.selrotor;

import android.content.Context;

import util.cipher.IntDivider;

import java.util.Arrays;
import java.util.List;

public final class FirstLabelEntry extends JobSchedulerBase {
    /**
     * decode clones this key on each call before passing it to decryptBlock, so nothing done to
     * the key there reaches this shared array.
     */
    private static int[] cipherKey = {};
    private String firstLabel;
    private String secondLabel;

    public FirstLabelEntry(Context context, String label) {
        super(label, context);
        if (label.equals(decode(new int[]{}, 4).intern())) {
            this.firstLabel = AppInfo.primaryLabel;
            this.secondLabel = AppInfo.secondaryLabel;
        }
    }

    // Each int pair holds four encoded chars, which are decrypted block by block.
    private static String decode(int[] encoded, int length) {
        char[] block = new char[4];
        // Each int carries two chars, so 4 ints give room for 8 chars.
        char[] decoded = new char[encoded.length << 1];
        int[] key = (int[]) cipherKey.clone();
        for (int index = 0; index < encoded.length; index += 2) {
            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            block[2] = (char) (encoded[index + 1] >> 16);
            block[3] = (char) encoded[index + 1];
            IntDivider.decryptBlock(block, key, false);
            // Pair index 2 writes chars 4 through 7; the output offset is twice the input index.
            int offset = index << 1;
            decoded[offset] = block[0];
            decoded[offset + 1] = block[1];
            decoded[offset + 2] = block[2];
            decoded[offset + 3] = block[3];
        }
        // Only the first length chars are kept, so any unused tail of the last block is dropped.
        return new String(decoded, 0, length);
    }

    @Override
    public List<JobSchedulerBase.JobSpec> loadTasks(ValueBundle extras) {
        // The first long is paired with the first label and the second long with the second label,
        // in that order in the returned list.
        long first = extras.getLong(decode(new int[]{}, 13).intern()).longValue();
        long second = extras.getLong(decode(new int[]{}, 15).intern()).longValue();
        return Arrays.asList(new JobSchedulerBase.JobSpec[]{new JobSchedulerBase.JobSpec(first, this.firstLabel), new JobSchedulerBase.JobSpec(second, this.secondLabel)});
    }
}
