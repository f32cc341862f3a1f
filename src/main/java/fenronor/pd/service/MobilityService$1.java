/*
 * Takes a list of (activity, probability) pairs from activity classification and does three things
 * with it. It builds a text line from every pair, hands the probability of the walking, running,
 * driving and still activities to the object returned by MobilityService.access$3500, and keeps
 * track of the pair with the highest probability. After the loop it passes that winning activity
 * and its probability to MobilityService.access$4300 and logs the text line under
 * ACTIVITY_CLASSIFICATION. The static counters flowCounter and flowState are updated from each
 * other on each call path, always modulo 128.
 */
package fenronor.pd.service;

import fenronor.pd.internal.EventLogger;
import fenronor.pd.service.activityclassification.IActivityClassification;
import fenronor.pd.service.userstate.EventSource;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;

/**
 * Each instance is bound to the MobilityService passed to its constructor, while the counters and
 * decodeKey are static and so shared by every instance.
 */
final class MobilityService$1 implements IActivityClassification.ClassificationListener {
    private static int flowCounter;
    private static int flowState = 1;
    /**
     * Only the low 16 bits of this 64-bit key survive the cast back to char in decode.
     */
    private static long decodeKey = -3717941922492767269L;
    private MobilityService service;

    MobilityService$1(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        Object o = s;
        // The parity computed here is not used; only the updated flowState matters for later
        // calls.
        int step = flowCounter + 7;
        MobilityService$1.flowState = step % 128;
        int parity = step % 2;
        if ((s != null ? 97 : 27) == 97) {
            int innerStep = MobilityService$1.flowState + 33;
            flowCounter = innerStep % 128;
            if (innerStep % 2 != 0) {
                o = s.toCharArray();
                ((MobilityService$1) null).superHashCode();
            } else {
                o = s.toCharArray();
            }
        }
        char[] chars = (char[]) o;
        // The first input char is a seed and is not part of the output, so the result is one char
        // shorter than the input.
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; (i < chars.length ? 39 : 89) == 39; i++) {
            // Output char i-1 is input char i XORed with i times the seed and with decodeKey, so
            // for example index 2 mixes in twice the seed.
            decoded[i - 1] = (char) (int) (chars[i] ^ i * seed ^ decodeKey);
        }
        return new String(decoded);
    }

    @Override
    public final void onActivitiesClassified(List<Pair<IActivityClassification.Activity, Double>> list) {
        // Starting at zero means a pair wins only with a strictly positive probability; an empty
        // list leaves NONE with probability 0 for the call at the end.
        float maxProbability = 0.0F;
        IActivityClassification.Activity bestActivity = IActivityClassification.Activity.NONE;
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Pair<IActivityClassification.Activity, Double>> iterator = list.iterator();
        while ((iterator.hasNext() ? 1 : 0) == 1) {
            int step = flowCounter + 95;
            MobilityService$1.flowState = step % 128;
            int parity = step % 2;
            Pair pair = iterator.next();
            // Each pair adds its activity, a decoded string, its probability at full double
            // precision and another decoded string to the log text.
            stringBuilder.append(pair.first);
            stringBuilder.append(decode("").intern());
            stringBuilder.append(((Double) pair.second).doubleValue());
            stringBuilder.append(decode("").intern());
            // The probability is narrowed to float for the comparison and for forwarding, while
            // the log text keeps the double value.
            float probability = (float) ((Double) pair.second).doubleValue();
            // The strict less-than means that on a tie the earlier pair keeps the lead; for
            // example WALKING 0.4 followed by STILL 0.4 leaves WALKING as the best.
            if ((maxProbability < probability ? 37 : 25) != 25) {
                bestActivity = (IActivityClassification.Activity) pair.first;
                maxProbability = probability;
            }
            // Only these four activities are forwarded; any other value, NONE included, is still
            // counted for the best choice but not forwarded.
            switch ((IActivityClassification.Activity) pair.first) {
                case WALKING:
                    MobilityService.access$3500(this.service).updateActivityProbability(EventSource.ACTIVITY_WALKING, probability);
                    continue;
                case RUNNING:
                    MobilityService.access$3500(this.service).updateActivityProbability(EventSource.ACTIVITY_RUNNING, probability);
                    continue;
                case DRIVING:
                    MobilityService.access$3500(this.service).updateActivityProbability(EventSource.ACTIVITY_DRIVING, probability);
                    continue;
                case STILL:
                    MobilityService.access$3500(this.service).updateActivityProbability(EventSource.ACTIVITY_STILL, probability);
                    continue;
                default:
                    continue;
            }
        }
        // This runs only after every pair has been seen, so the service receives the overall
        // maximum and not a running value.
        MobilityService.access$4300(this.service, maxProbability, bestActivity);
        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.ACTIVITY_CLASSIFICATION,
                decode("")
                .intern(), stringBuilder.toString());
        int step = MobilityService$1.flowState + 47;
        flowCounter = step % 128;
        int parity = step % 2;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
