/*
 * Handles a Wi-Fi scan-results broadcast and turns each usable scan into place-detection updates
 * and a per-network observation state. onReceive limits processing to one scan per second and
 * keeps only results with a BSSID on frequencies below 3000 MHz. From each kept result it fills
 * several parallel lists, along with the strongest result. It then checks whether the device
 * entered or left one of two learned places by intersecting stored BSSID sets with the current
 * scan. Finally it advances a small state machine keyed on wifiState that counts repeated
 * sightings of the same strongest network. Shared state lives in the object returned by
 * MobilityService.access$6100() and in the enclosing MobilityService, both reached through access$
 * methods.
 */
package fenronor.pd.service;

import fenronor.pd.internal.AccessPoint;
import fenronor.pd.internal.Constants;
import fenronor.pd.internal.NetworkFingerprints;
import fenronor.pd.internal.PlaceCluster;
import fenronor.pd.internal.PlaceDetector;
import fenronor.pd.internal.PrefKeys;
import fenronor.pd.internal.ScanResultsListener;
import fenronor.pd.internal.ServiceLogger;
import fenronor.pd.internal.WifiSignal;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.userstate.EventSource;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance is bound to one MobilityService, while the static fields below are shared by every
 * instance and updated on every call.
 */
final class MobilityService$19 extends BroadcastReceiver {
    private static int mixState;
    private static int mixSeed = 1;
    /**
     * Character table read by decode, starting at a given offset for a given length; together with
     * cipherMask it determines each produced string.
     */
    private static char[] encoded = {};
    private static long cipherMask = -7005781618861119795L;
    /**
     * Enclosing service passed to each access$ call that needs an instance.
     */
    private MobilityService service;

    MobilityService$19(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    // Decodes an obfuscated string from the encoded character table
    private static String decode(int length, char key, int offset) {
        int step = mixSeed + 43;
        mixState = step % 128;
        int parity = step % 2;
        // One output char per requested position, so the result always has exactly length chars;
        // offset + length must not exceed the table length or indexing fails.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Each char is the table char at offset + index, XORed with index * cipherMask and
            // then with key, and the char cast keeps only the low 16 bits. At index 0 the mask
            // term is zero, so the first char is just table[offset] XOR key.
            chars[index] = (char) (int) (encoded[offset + index] ^ index * cipherMask ^ key);
            index++;
            int next = mixSeed + 97;
            mixState = next % 128;
            int nextParity = next % 2;
        }
        return new String(chars);
    }

    @Override
    @SuppressLint({"NewApi"})
    @TargetApi(9)
    public final void onReceive(Context context, Intent intent) {
        // Becomes true only under the condition at the check below; in the observing branch it
        // skips the repeat-count and elapsed-time checks and reports the network immediately.
        boolean throttled = false;
        // Single joining string placed between SSID and BSSID in every key built below, so keys
        // from different lists compare equal.
        String separator = decode(1, '\u105b', 114).intern();
        // Null intents and any other action are ignored without touching shared state.
        if (intent != null && intent.getAction().equals(decode(29, '\0', 0).intern())) {
            long currentTimeMillis = System.currentTimeMillis();
            // Rejects scans within 1000 ms of the last processed one. lastScanTime is only
            // advanced once a scan is judged usable, so a rejected or empty scan does not restart
            // the window.
            if (currentTimeMillis - MobilityService.access$6100().lastScanTime < 1000) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(decode(4, '\u8c39', 29).intern());
            // Set when the state is not settled, access$5700 is false, access$2400 is active, and
            // its last activity is more than 120000 ms (two minutes) old. For example, activity
            // 150 s ago sets the flag, and 90 s ago does not.
            if (!MobilityService.access$6100().wifiState.equalsIgnoreCase(Constants.WIFI_STATE_SETTLED) && !MobilityService.access$5700(this.service) && MobilityService.access$2400().active && currentTimeMillis - MobilityService.access$2400().lastActiveTime > 120000) {
                throttled = true;
            }
            if (throttled) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(42, '\0', 33).intern());
            }
            // The throttle message above is logged even when no WifiManager is available.
            if (wifiManager == null) {
                return;
            }
            List<ScanResult> scanResults = null;
            // getScanResults can throw, for example without the needed permission; the failure is
            // logged and scanResults stays null, so the rest of the method is skipped.
            try {
                scanResults = wifiManager.getScanResults();
            } catch (Exception e) {
                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(27, '\0', 75).intern());
            }
            // Listeners get the raw, unfiltered list, and only while access$2000 returns true.
            if (MobilityService.access$2000() && scanResults != null) {
                for (ScanResultsListener listener : this.service.scanListeners.get().listeners) {
                    listener.onScanResults(scanResults);
                }
            }
            if (scanResults != null) {
                int resultsStep = mixState + 71;
                mixSeed = resultsStep % 128;
                int resultsParity = resultsStep % 2;
                // A scan holding just one result with an empty BSSID counts as empty: nothing is
                // processed and lastScanTime is not advanced.
                if (scanResults.size() != 1 || !TextUtils.isEmpty(scanResults.get(0).BSSID)) {
                    MobilityService.access$6100().lastScanTime = currentTimeMillis;
                    // levelEntries holds formatted level-plus-network strings that are later
                    // sorted and parsed; topNetworks is filled only from the first three sorted
                    // entries.
                    ArrayList levelEntries = new ArrayList();
                    ArrayList topNetworks = new ArrayList();
                    // encodedNetworks holds URL-encoded SSID-separator-BSSID keys, and place
                    // matching compares stored BSSID sets against these exact strings.
                    ArrayList<String> encodedNetworks = new ArrayList<>();
                    ArrayList networkLines = new ArrayList();
                    ArrayList<WifiSignal> signals = new ArrayList<>();
                    ArrayList accessPoints = new ArrayList();
                    Iterator<ScanResult> iterator = scanResults.iterator();
                    ScanResult strongest = null;
                    while (iterator.hasNext()) {
                        int loopStep = mixSeed + 97;
                        mixState = loopStep % 128;
                        ScanResult scanResult;
                        if (loopStep % 2 != 0) {
                            scanResult = iterator.next();
                            int length = ((Object[]) null).length;
                        } else {
                            scanResult = iterator.next();
                        }
                        // A null element in the list is skipped instead of failing the scan.
                        if (scanResult == null) {
                            continue;
                        }
                        // Keeps only results with a non-empty BSSID below 3000 MHz, so higher-band
                        // access points never reach any list or the strongest pick.
                        if (!TextUtils.isEmpty(scanResult.BSSID) && scanResult.frequency < 3000) {
                            // SSIDs containing one fixed substring are excluded from every list.
                            if (!scanResult.SSID.contains(decode(9, '\u38af', 102).intern())) {
                                // The entry is a one-char prefix, the level, a two-char marker,
                                // then SSID, separator and BSSID. The parsing loop after sorting
                                // relies on this layout: it reads from index 1 up to the first ')'
                                // and splits on a two-char string.
                                levelEntries.add(decode(1, '\u3825', 111).intern() + scanResult.level + decode(2, '\0', 112).intern() + scanResult.SSID + separator + scanResult.BSSID);
                                signals.add(new WifiSignal(scanResult.SSID + separator + scanResult.BSSID, scanResult.level));
                                accessPoints.add(new AccessPoint(scanResult.SSID, scanResult.BSSID, scanResult.level));
                                // Three regex replacements, all using the same one-char
                                // replacement, normalise the SSID before encoding. The
                                // single-argument URLEncoder.encode uses the platform default
                                // charset.
                                String cleanedSsid = scanResult.SSID.replaceAll(decode(3, '\u347e', 115).intern(), decode(1, '\ua661', 118).intern()).replaceAll(decode(1, '\0', 119).intern(), decode(1, '\ua661', 118).intern()).replaceAll(decode(2, '\0', 120).intern(), decode(1, '\ua661', 118).intern());
                                encodedNetworks.add(URLEncoder.encode(cleanedSsid + separator + scanResult.BSSID));
                                networkLines.add(scanResult.SSID + separator + scanResult.BSSID + decode(1, '\0', 122).intern());
                                // compareSignalLevel is negative when the current strongest is
                                // weaker, so on equal levels the earlier result is kept.
                                if (strongest == null || WifiManager.compareSignalLevel(strongest.level, scanResult.level) < 0) {
                                    if (scanResult.frequency < 3000) {
                                        int pickStep = mixState + 75;
                                        mixSeed = pickStep % 128;
                                        int pickParity = pickStep % 2;
                                        strongest = scanResult;
                                    }
                                }
                            }
                        }
                    }
                    // Stays empty unless calibration completes below; it is appended to wifiState
                    // in the final log.
                    String stateSuffix;
                    if (MobilityService.access$6100().logScanResults) {
                        int logStep = mixState + 55;
                        mixSeed = logStep % 128;
                        if (logStep % 2 == 0) {
                            stateSuffix = "";
                            Object[] logArgs = new Object[4];
                            logArgs[0] = decode(31, '\0', 54).intern();
                            logArgs[1] = levelEntries;
                            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, logArgs);
                        } else {
                            stateSuffix = "";
                            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(9, '\0', 123).intern(), levelEntries);
                        }
                    } else {
                        stateSuffix = "";
                    }
                    // Place detection runs only if at least one result passed the filters.
                    if (!encodedNetworks.isEmpty()) {
                        int detectStep = mixState + 77;
                        mixSeed = detectStep % 128;
                        int detectParity = detectStep % 2;
                        PlaceDetector detector = MobilityService.access$2500(this.service);
                        Location lastLocation = MobilityService.access$6100().lastLocation;
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\0', 30, 69).intern(), encodedNetworks.toString());
                        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\uda2e', 19, 99).intern(), detector.placeStore.getCurrentPlace());
                        long now = detector.clock.now();
                        // Recompute the places at most once an hour
                        if (now - detector.placeStore.prefs.getLong(PrefKeys.decode('\0', 14, 112).intern(), 0L) >= 3600000L
                                && (detector.placeStore.prefs.getBoolean(PrefKeys.decode('\u21d2', 33, 126).intern(), false)
                                || now - detector.placeStore.prefs.getLong(PrefKeys.decode('\0', 14, 112).intern(), 0L) > 4500000L)) {
                            // The request flag is cleared and the timestamp stored before
                            // findPlaces runs. A recompute needs at least 3600000 ms since that
                            // timestamp, plus either the request flag or more than 4500000 ms; at
                            // 70 minutes without the flag it is skipped, and at 76 minutes it
                            // runs. A missing timestamp defaults to 0, so the first eligible scan
                            // always runs.
                            detector.placeStore.setUpdateRequested(false);
                            detector.placeStore.prefs.edit().putLong(PrefKeys.decode('\0', 14, 112).intern(), now).commit();
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            // Uses the hour of day (0 to 23) and the last known location. The
                            // result is read at indexes 0 and 1, so it must hold at least two
                            // elements; either may be null.
                            List places = detector.placeModel.findPlaces(encodedNetworks, hour, lastLocation);
                            if (detector.config.isVerbose()) {
                                String label = detector.profile.getLabel();
                                String shownLabel = TextUtils.isEmpty(label) ? PlaceDetector.decode('\u25b0', 11, 118).intern() : label;
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DETAILED, PlaceDetector.decode('\0', 28, 129).intern(), shownLabel);
                            }
                            // A found first place replaces its stored BSSID set and point, and a
                            // null one clears them to an empty set and a default Point, so stale
                            // places never persist.
                            if (places.get(0) != null) {
                                PlaceCluster firstPlace = (PlaceCluster) places.get(0);
                                detector.placeStore.setFirstPlaceBssids(new HashSet(firstPlace.bssids));
                                Point point = new Point(firstPlace.latitude, firstPlace.longitude);
                                Location placeLocation = new Location("");
                                placeLocation.setLongitude(firstPlace.longitude);
                                placeLocation.setLatitude(firstPlace.latitude);
                                Object[] placeInfo = {placeLocation, PlaceDetector.decode('\u2c4e', 4, 157).intern()};
                                detector.placeStore.setFirstPlacePoint(point);
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\uc58e', 12, 161).intern(), point, detector.placeStore.getFirstPlaceBssids().toString());
                            } else {
                                detector.placeStore.setFirstPlaceBssids(new HashSet());
                                detector.placeStore.setFirstPlacePoint(new Point());
                                Object[] placeInfo = {null, PlaceDetector.decode('\u2c4e', 4, 157).intern()};
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\uc58e', 12, 161).intern(), PlaceDetector.decode('\u311d', 5, 173).intern());
                            }
                            // The second place is handled the same way as the first, with its own
                            // set, point and label.
                            if (places.get(1) != null) {
                                PlaceCluster secondPlace = (PlaceCluster) places.get(1);
                                detector.placeStore.setSecondPlaceBssids(new HashSet(secondPlace.bssids));
                                Point point = new Point(secondPlace.latitude, secondPlace.longitude);
                                Location placeLocation = new Location("");
                                placeLocation.setLongitude(secondPlace.longitude);
                                placeLocation.setLatitude(secondPlace.latitude);
                                Object[] placeInfo = {placeLocation, PlaceDetector.decode('\0', 6, 178).intern()};
                                detector.placeStore.setSecondPlacePoint(point);
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\0', 14, 184).intern(), point, detector.placeStore.getSecondPlaceBssids().toString());
                            } else {
                                detector.placeStore.setSecondPlaceBssids(new HashSet());
                                detector.placeStore.setSecondPlacePoint(new Point());
                                Object[] placeInfo = {null, PlaceDetector.decode('\0', 6, 178).intern()};
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, PlaceDetector.decode('\0', 14, 184).intern(), PlaceDetector.decode('\u311d', 5, 173).intern());
                            }
                        }
                        // The current place is one of three labels: first, second, or neither.
                        // Each stored set is copied before retainAll so the stored set is not
                        // changed. From first or second, a scan sharing no key with that place's
                        // set moves to neither and reports 0.0. For example, stored {A, B} and a
                        // scan {C} leave the place, while a scan {B, C} stays.
                        if (detector.placeStore.getCurrentPlace().equalsIgnoreCase(PlaceDetector.decode('\u2c4e', 4, 157).intern())) {
                            Collection firstMatches = new HashSet<>(detector.placeStore.getFirstPlaceBssids());
                            firstMatches.retainAll(encodedNetworks);
                            if (firstMatches.isEmpty()) {
                                detector.placeStore.setAtFirstPlace(false);
                                detector.placeStore.setCurrentPlace(PlaceDetector.decode('\u500e', 20, 49).intern());
                                detector.events.report(EventSource.FIRST_PLACE, 0.0f);
                            }
                        } else if (detector.placeStore.getCurrentPlace().equalsIgnoreCase(PlaceDetector.decode('\0', 6, 178).intern())) {
                            Collection secondMatches = new HashSet<>(detector.placeStore.getSecondPlaceBssids());
                            secondMatches.retainAll(encodedNetworks);
                            if (secondMatches.isEmpty()) {
                                detector.events.report(EventSource.SECOND_PLACE, 0.0f);
                                detector.placeStore.setAtSecondPlace(false);
                                detector.placeStore.setCurrentPlace(PlaceDetector.decode('\u500e', 20, 49).intern());
                            }
                        } else if (detector.placeStore.getCurrentPlace().equalsIgnoreCase(PlaceDetector.decode('\u500e', 20, 49).intern())) {
                            Collection firstMatches = new HashSet<>(detector.placeStore.getFirstPlaceBssids());
                            firstMatches.retainAll(encodedNetworks);
                            if (!firstMatches.isEmpty()) {
                                detector.events.report(EventSource.FIRST_PLACE, 1.0f);
                                detector.placeStore.setAtFirstPlace(true);
                                detector.placeStore.setCurrentPlace(PlaceDetector.decode('\u2c4e', 4, 157).intern());
                            } else {
                                Collection secondMatches = new HashSet<>(detector.placeStore.getSecondPlaceBssids());
                                secondMatches.retainAll(encodedNetworks);
                                if (!secondMatches.isEmpty()) {
                                    detector.events.report(EventSource.SECOND_PLACE, 1.0f);
                                    detector.placeStore.setAtSecondPlace(true);
                                    detector.placeStore.setCurrentPlace(PlaceDetector.decode('\0', 6, 178).intern());
                                }
                            }
                        }
                    }
                    // Access points are sorted by their own natural ordering before being passed
                    // to access$4600.
                    Collections.sort(accessPoints);
                    // A lexicographic string sort, so order follows the entry text, which starts
                    // with the prefix and level digits, not a numeric comparison.
                    Collections.sort(levelEntries);
                    String topLevels = "";
                    // Takes at most three entries. Each splits on the two-char marker: the level
                    // text between index 1 and the first ')' goes into topLevels followed by a
                    // one-char delimiter, and the network part goes to topNetworks. An entry with
                    // no ')' makes indexOf return -1 and substring throw.
                    for (int i = 0; i < levelEntries.size() && i < 3; i++) {
                        String[] parts = ((String) levelEntries.get(i)).split(decode(2, '\u73ff', 132).intern());
                        if (parts.length > 1) {
                            int closeIndex = parts[0].indexOf(41);
                            topLevels = topLevels + parts[0].substring(1, closeIndex) + decode(1, '\0', 134).intern();
                            topNetworks.add(parts[1]);
                        }
                    }
                    // Drops the trailing delimiter; three entries give three level texts with two
                    // delimiters between them.
                    String trimmedLevels = !TextUtils.isEmpty(topLevels) ? topLevels.substring(0, topLevels.length() - 1) : topLevels;
                    // The state machine runs only when a strongest result exists with a non-empty
                    // BSSID. Such a result always added an entry, so levelEntries.get(0) exists at
                    // that point.
                    if (strongest != null) if (strongest.BSSID != null) if (!TextUtils.isEmpty(strongest.BSSID)) if (!TextUtils.isEmpty((CharSequence) levelEntries.get(0))) {
                        Location serviceLocation = MobilityService.access$5500(this.service);
                        MobilityService.access$4400(this.service, serviceLocation);
                        MobilityService.access$4600(this.service, accessPoints, MobilityService.access$6100().lastLocation);
                        // Calibration completes only in mode 1 with a matching target. It stores
                        // networkLines without the surrounding brackets of List.toString, so
                        // entries are joined by ", ". It then resets the mode and count and tags
                        // the final log through stateSuffix.
                        if (MobilityService.access$6100().calibrationMode == 1) {
                            int calibrationStep = mixSeed + 55;
                            mixState = calibrationStep % 128;
                            int calibrationParity = calibrationStep % 2;
                            if (MobilityService.access$6100().calibrationTarget.equalsIgnoreCase(decode(12, '\uae75', 135).intern())) {
                                MobilityService.access$6100().calibrationNetworks = networkLines.toString().substring(1, networkLines.toString().length() - 1);
                                MobilityService.access$6100().calibrationMode = 0;
                                stateSuffix = decode(19, '\0', 147).intern() + MobilityService.access$6100().calibrationTarget;
                                MobilityService.access$6100().calibrationCount = 0;
                                ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode(17, '\0', 166).intern(), Integer.valueOf(1), decode(23, '\u47bb', 183).intern(), Integer.valueOf(MobilityService.access$6100().calibrationCount), decode(21, '\ufec9', 206).intern(), Integer.valueOf(MobilityService.access$6100().calibrationBaseline));
                            }
                        }
                        MobilityService.access$3400(topNetworks, networkLines);
                        // Dates use one fixed pattern; currentNetworkDate and scanDate are both
                        // compared through access$4000, so they must share this format.
                        String scanDate = new SimpleDateFormat(decode(20, '\u4f42', 227).intern()).format(new Date());
                        String firstScanDate = MobilityService.access$6100().firstScanDate;
                        MobilityService.access$6100().strongestNetwork = strongest.SSID + separator + strongest.BSSID;
                        MobilityService.access$6100().lastScanDate = scanDate;
                        // firstScanDate is set once here, and the state moves to a fixed value at
                        // the same time; the default switch branch later overwrites firstScanDate.
                        if (TextUtils.isEmpty(firstScanDate)) {
                            MobilityService.access$6100().firstScanDate = scanDate;
                            MobilityService.access$6100().wifiState = decode(4, '\u3338', 247).intern();
                        }
                        int sameNetworkCount = MobilityService.access$6100().sameNetworkCount;
                        String currentNetwork = MobilityService.access$6100().currentNetwork;
                        String wifiState = MobilityService.access$6100().wifiState;
                        // Observing maps to 0, settled to 1, and any other state to 2, which takes
                        // the default branch and restarts observation.
                        int mode = wifiState.equals(Constants.WIFI_STATE_OBSERVING) ? 0 : 2;
                        if (wifiState.equals(Constants.WIFI_STATE_SETTLED)) {
                            int settledStep = mixSeed + 15;
                            mixState = settledStep % 128;
                            int settledParity = settledStep % 2;
                            mode = 1;
                        }
                        // A known network counts as seen if any piece occurs anywhere in
                        // levelEntries' text. An empty knownNetworks splits into one empty piece,
                        // which every string contains, so the flag becomes true.
                        String[] knownNetworks = MobilityService.access$6100().knownNetworks.split(decode(2, '\u73ff', 132).intern());
                        boolean knownNetworkSeen = false;
                        if (knownNetworks.length > 0) {
                            for (int i = 0; i < knownNetworks.length; i++) {
                                if (levelEntries.toString().contains(knownNetworks[i])) {
                                    knownNetworkSeen = true;
                                    break;
                                }
                            }
                        }
                        // When access$5700 is true, it calls access$5800 and forces the settled
                        // state and mode 1, overriding the mapping above.
                        if (MobilityService.access$5700(this.service)) {
                            MobilityService.access$5800(this.service);
                            MobilityService.access$6100().wifiState = Constants.WIFI_STATE_SETTLED;
                            mode = 1;
                        }
                        switch (mode) {
                            case 0:
                                // The same network seen again increments sameNetworkCount. For
                                // example, with a count of 1 and not throttled, the new count of 2
                                // qualifies, and access$3200 is called if access$4000 gives more
                                // than 600 and not exactly 1000000.
                                if (levelEntries.toString().contains(currentNetwork) && !TextUtils.isEmpty(currentNetwork)) {
                                    int newCount = sameNetworkCount + 1;
                                    MobilityService.access$6100().sameNetworkCount = newCount;
                                    if (!throttled) {
                                        if (newCount >= 2) {
                                            int elapsedStep = mixState + 51;
                                            mixSeed = elapsedStep % 128;
                                            boolean tooRecent;
                                            if (elapsedStep % 2 == 0) {
                                                long elapsed = MobilityService.access$4000(MobilityService.access$6100().currentNetworkDate, scanDate);
                                                int length = ((Object[]) null).length;
                                                tooRecent = elapsed <= 600;
                                            } else {
                                                tooRecent = MobilityService.access$4000(MobilityService.access$6100().currentNetworkDate, scanDate) <= 600;
                                            }
                                            if (!tooRecent && MobilityService.access$4000(MobilityService.access$6100().currentNetworkDate, scanDate) != 1000000L) {
                                                MobilityService.access$3200(this.service, currentTimeMillis, trimmedLevels, topNetworks, signals, scanDate, newCount, wifiState);
                                            }
                                        }
                                    } else {
                                        MobilityService.access$3200(this.service, currentTimeMillis, trimmedLevels, topNetworks, signals, scanDate, newCount, wifiState);
                                    }
                                } else {
                                    MobilityService.access$6100().currentNetwork = strongest.SSID + separator + strongest.BSSID;
                                    MobilityService.access$6100().currentNetworkDate = scanDate;
                                    MobilityService.access$6100().sameNetworkCount = 0;
                                    MobilityService.access$6100().wifiState = Constants.WIFI_STATE_OBSERVING;
                                    MobilityService.access$6100().knownNetworks = "";
                                    NetworkFingerprints.getInstance().entries = new HashMap<>();
                                    MobilityService.access$6100().pendingNetwork = "";
                                    MobilityService.access$6100().fingerprintId = "";
                                }
                                // While still observing, the fingerprint id is refreshed from this
                                // scan's signals, including just after a restart.
                                if (MobilityService.access$6100().wifiState.equalsIgnoreCase(Constants.WIFI_STATE_OBSERVING)) {
                                    MobilityService.access$6100().fingerprintId = NetworkFingerprints.getInstance().match(signals).id;
                                }
                                break;
                            case 1:
                                // When settled and no known network is in the scan, the strongest
                                // result goes to access$2700; otherwise only the repeat count
                                // grows.
                                if (!knownNetworkSeen) {
                                    MobilityService.access$2700(this.service, currentTimeMillis, strongest, scanDate);
                                    break;
                                } else {
                                    MobilityService.access$6100().sameNetworkCount = sameNetworkCount + 1;
                                    int countStep = mixState + 77;
                                    mixSeed = countStep % 128;
                                    int countParity = countStep % 2;
                                    break;
                                }
                            // Any unrecognised state restarts observation with the strongest
                            // result and resets the first-scan date to this scan.
                            default:
                                MobilityService.access$6100().firstScanDate = scanDate;
                                MobilityService.access$6100().currentNetwork = strongest.SSID + separator + strongest.BSSID;
                                MobilityService.access$6100().currentNetworkDate = scanDate;
                                MobilityService.access$6100().sameNetworkCount = 0;
                                MobilityService.access$6100().wifiState = Constants.WIFI_STATE_OBSERVING;
                                MobilityService.access$6100().knownNetworks = "";
                                break;
                        }
                    }
                    // Logged for every usable scan, including when the state machine was skipped,
                    // so it shows the state after any change above.
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.DETAILED, decode(6, '\u2cc3', 251).intern(), MobilityService.access$6100().wifiState + stateSuffix, decode(18, '\u2f21', 257).intern(), MobilityService.access$6100().currentNetwork, decode(23, '\u9d60', 275).intern(), MobilityService.access$6100().currentNetworkDate, decode(7, '\0', 298).intern(), Integer.valueOf(MobilityService.access$6100().sameNetworkCount), decode(14, '\u20e0', 305).intern(), MobilityService.access$6100().knownNetworks, decode(16, '\u96a6', 319).intern(), levelEntries);
                    int endStep = mixState + 31;
                    mixSeed = endStep % 128;
                    int endParity = endStep % 2;
                    return;
                }
            }
        }
    }
}
