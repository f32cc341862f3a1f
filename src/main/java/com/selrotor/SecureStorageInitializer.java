/*
 * Acts as an abstract report uploader. When it runs, it creates its file persistence and URL
 * provider if they are not set yet, sends the report, and maps the outcome to a job state. The
 * storage path joins the AppInfo storage directory, a decoded string and the subclass suffix, then
 * passes the result with another decoded string to StringUtils.appendToString. decodeStringTable
 * turns packed ints into text through IntDivider.transformBlock, using a copy of the static
 * keyTable filled once in the static initializer.
 */
package com.selrotor;

import cipher.runtime.IntDivider;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredFilePersistence;

import text.builder.outline.util.StringUtils;

public abstract class SecureStorageInitializer extends AbstractReportUploader<Object> {

    private static int stateCounterB;
    private static int stateCounterA;
	/**
	 * Filled by initDecodeTables in the static initializer; decodeStringTable clones it on each
	 * call, so writes into the copy cannot reach the shared table.
	 */
	private static int[] keyTable;
    static {
        stateCounterA = 1;
        initDecodeTables();
        new Logger();
        stateCounterA = (stateCounterB + 117) % 128;
    }

    // Decodes an obfuscated string, four characters per block.
    private static String decodeStringTable(int[] stringRef, int length){
        int selector = stateCounterB + 103;
        stateCounterA = selector % 128;
        char[] trimmedRecord;
        char[] decodedRecord;
        int[] stringRefKeyTable;
        if (selector % 2 == 0) {
            trimmedRecord = new char[5];
            decodedRecord = new char[stringRef.length / 0];
            stringRefKeyTable = SecureStorageInitializer.keyTable.clone();
        } else {
            trimmedRecord = new char[4];
            decodedRecord = new char[stringRef.length << 1];
            stringRefKeyTable = SecureStorageInitializer.keyTable.clone();
        }
        stateCounterA = (stateCounterB + 17) % 128;

        // Each pass takes two ints and splits each into its high and low 16 bits, giving four
        // chars; for example i = 2 fills positions 4 to 7.
        for (int i = 0; i < stringRef.length; i += 2) {

            stateCounterA = (stateCounterB + 65) % 128;
            trimmedRecord[0] = (char) (stringRef[i] >> 16);
            trimmedRecord[1] = (char) (stringRef[i]);
            trimmedRecord[2] = (char) (stringRef[i + 1] >> 16);
            trimmedRecord[3] = (char) (stringRef[i + 1]);
            IntDivider.transformBlock(trimmedRecord, stringRefKeyTable, false);
            decodedRecord[i << 1] = trimmedRecord[0];
            decodedRecord[(i << 1) + 1] = trimmedRecord[1];
            decodedRecord[(i << 1) + 2] = trimmedRecord[2];
            decodedRecord[(i << 1) + 3] = trimmedRecord[3];
        }
        // The length must not exceed twice the number of ints, and it trims the unused tail of the
        // last block.
        return new String(decodedRecord, 0, length);
    }


    /**
     * Sets up the persistence and the URL provider, then sends the report.
     *
     * @return the resulting job state.
     */
    @Override
    public final int getResultCode() {
        stateCounterB = (stateCounterA + 103) % 128;
        try {
            if (stateCounterB % 2 != 0) {
                throw new NullPointerException();
            }

            // Persistence is built only when it is absent and a path exists, so later runs reuse
            // the same instance.
            if (this.persistence == null && this.getStoragePath() != null) {
                this.persistence = new SecuredFilePersistence<Object>(this.getStoragePath(), this.getSecretKey());
            }

            if (this.urlProvider == null) {
                this.urlProvider = AppInfo.getUrlProvider(this.getContext());
                stateCounterA = (stateCounterB + 35) % 128;
            }
            // sendReport runs only after both collaborators are set; any Throwable is passed to
            // ExceptionManager under the DC section, and the method then returns FAILURE.
            this.sendReport();
            return TelemetryJob.JobState.SUCCESS;
        } catch (Throwable e) {
            ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
        }

        // Both results are discarded, so these calls do not change the returned FAILURE state.
        decodeStringTable(new int[]{}, 26).intern();
        Integer.valueOf(this.getAppVersion()).toString();
        return TelemetryJob.JobState.FAILURE;
    }

    /**
     * Each subclass supplies the last component appended to the storage path.
     */
    public abstract String getStorageSuffix();

    /**
     * Builds the storage file path.
     *
     * @return the storage file path.
     */
    @Override
    public final String getStoragePath() {
        // Builds the directory from the context, then a decoded string, then the suffix, before
        // the second decoded string is joined by appendToString.
        StringBuilder builder = new StringBuilder().append(AppInfo.getStorageDirectory(this.getContext()))
                .append(decodeStringTable(new int[]{}, 1).intern()).append(this.getStorageSuffix());
        String path = StringUtils.appendToString(decodeStringTable(new int[]{}, 4), builder);
        stateCounterA = (stateCounterB + 73) % 128;
        if (stateCounterA % 2 == 0) {
            throw new NullPointerException();
        }
        return path;
    }

    public static void initDecodeTables(){
		keyTable = 
			new int[]{};
    }
}
