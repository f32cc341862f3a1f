package fenronor.pd.service.userprofile.attributes;

import fenronor.pd.internal.SelectionArgs;
import fenronor.pd.internal.AttributeRecord;
import fenronor.pd.internal.AttributeRow;
import fenronor.pd.internal.PoiKeys;
import fenronor.pd.internal.RawAttributeRecord;
import fenronor.pd.internal.AttributeDetailStore;
import fenronor.pd.internal.AttributeRecordStore;
import fenronor.pd.internal.AttributeSummary;
import fenronor.pd.internal.RawProviderRecord;
import fenronor.pd.internal.EventLogger;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.PropertyProvider;
import fenronor.pd.service.api.userprofile.PropertyType;
import fenronor.pd.service.api.userprofile.UserProperty;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseAttribute implements Serializable {
    // Shared state stepped along most code paths.
    private static int sCounter;
    private static int sState;

    private static final long serialVersionUID;
    private static char[] sEncodedChars;
    private static long sDecodeKey;

    private UserProperty mProperty;
    private Map<String, BaseAttributeStatistics> mStatistics;

    public AttributeDetailStore mDetailStore;
    private String mAttributeName;
    public int mRevision;
    private float mTotalConfidence;
    private UserProperty mMergedProperty;
    private boolean mNoNormalize;
    public Set<String> mStaleKeys;


    public transient AttributeRecordStore mRecordStore;
    public transient AttributeRecord mDatabase;

    static
    {
        sCounter = 1;
        sState = 0;
        sEncodedChars = new char[]{};
        sDecodeKey = 1618609502781567347L;
        serialVersionUID = 1;
    }

    public BaseAttribute(String name, AttributeRecordStore recordStore, AttributeDetailStore detailStore, AttributeRecord database, boolean noNormalize)
    {
        this.mRevision = 1;
        this.mRecordStore = null;
        this.mDatabase = null;
        this.mNoNormalize = false;
        this.mStaleKeys = new HashSet<String>();
        this.mDatabase = database;
        this.mDetailStore = detailStore;
        this.mRecordStore = recordStore;
        this.mAttributeName = name;
        this.mNoNormalize = noNormalize;
        this.mStatistics = new HashMap<String, BaseAttributeStatistics>();
    }

    private UserProperty buildProperty()
    {
        Cursor cursor;
        float maxConfidence = 0f;
        Map<String, PropertyType> types = new HashMap<String, PropertyType>();
        Map<String, PropertyProvider> providers = new HashMap<String, PropertyProvider>();
        List<String> missingKeys = new ArrayList<String>();
        AttributeRow row = new AttributeRow();

        if (!this.mDatabase.isOpen)
        {
            sState = (sCounter + 37) % 128;
            cursor = null;
        }
        else
        {
            cursor = this.mDatabase.helper.query(AttributeRow.COLUMNS, SelectionArgs.fromKeys(mStaleKeys));
        }
        while (cursor != null && cursor.moveToNext())
        {
            row.key = cursor.getString(0);
            row.status = cursor.getString(1);
            if (!TextUtils.isEmpty(row.status) && !row.status.equalsIgnoreCase(decodeString('\0', 11, 123).intern()))
            {
                RawAttributeRecord record;

                int step = sCounter + 23;
                sState = step % 128;

                if ((step % 2) != 0)
                {
                    record = (RawAttributeRecord)this.mRecordStore.find(row.key, this.mAttributeName);
                    int length = ((Object[])null).length;
                    if (record == null)
                    {
                        missingKeys.add(row.key);
                        continue;
                    }
                }
                else
                {
                    record = (RawAttributeRecord)this.mRecordStore.find(row.key, this.mAttributeName);

                    if (record == null)
                    {
                        missingKeys.add(row.key);
                        continue;
                    }
                }

                if (record.confidence > maxConfidence)
                {
                    int next = sState + 85;
                    sCounter = next % 128;

                    if ((next % 2) == 0)
                    {
                        maxConfidence = record.confidence;
                        ((BaseAttribute) null).superHashCode();
                    }
                    else
                    {
                        maxConfidence = record.confidence;
                    }
                }

                for (int index = 0; index < record.types.size(); ++index)
                {
                    String typeName = record.types.get(index).typeName;

                    boolean containsKey = types.containsKey(typeName);
                    if (containsKey)
                    {
                        if (types.get(typeName).getConfidence() < record.types.get(index).confidence)
                        {
                            types.get(typeName).setConfidence(record.types.get(index).confidence);
                        }

                        if (!typeName.equalsIgnoreCase(decodeString('\uCDEC', 7, 160).intern()))
                        {
                            PropertyProvider provider = createProvider(record.types.get(index));
                            if (provider != null)
                            {
                                types.get(typeName).addProvider(provider);
                            }
                        }
                    }
                    else
                    {
                        types.put(typeName, createPropertyType(record.types.get(index)));
                    }
                }

                if (!TextUtils.isEmpty(record.providerName)) {
                    String providerName = record.providerName;
                    if (providers.containsKey(providerName))
                    {
                        int next = sState + 27;
                        sCounter = next % 128;

                        if ((next % 2) != 0)
                        {
                            if (!(providers.get(providerName).getConfidence() < record.confidence)) {
                                continue;
                            }
                        }
                        else
                        {
                            float confidence = providers.get(providerName).getConfidence();
                            float recordConfidence = record.confidence;
                            ((BaseAttribute) null).superHashCode();
                            if (!(confidence < recordConfidence)) {
                                continue;
                            }
                        }

                        providers.get(providerName).setConfidence(record.confidence);
                    }
                    else
                    {
                        providers.put(providerName, createProviderFromRecord(record));
                        sCounter = (sState + 89) % 128;
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!missingKeys.isEmpty()) {
            this.mStaleKeys.removeAll(missingKeys);
        }
        this.mTotalConfidence = maxConfidence;
        if (!this.mNoNormalize)
        {
            types = keepMostConfident(types);
            if (types.isEmpty())
            {
                sCounter = (sState + 77) % 128;
                sCounter = (sState + 25) % 128;
                maxConfidence = 0f;
            }
        }


        return new UserProperty(this.mAttributeName, maxConfidence, new ArrayList<PropertyType>(types.values()), new ArrayList<PropertyProvider>(providers.values()));
    }

    private static UserProperty mergeProperties(UserProperty first, UserProperty second)
    {
        boolean firstEmpty = true;
        if (first != null)
        {
            sState = (sCounter + 123) % 128;
            firstEmpty = first.getConfidence() == 0f;
        }

        if (firstEmpty)
        {
            boolean secondEmpty = true;
            if (second != null)
            {
                sState = (sCounter + 53) % 128;
                secondEmpty = second.getConfidence() == 0f;
            }

            if (secondEmpty)
            {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\0', 15, 67).intern(),
                        decodeString('\0', 9, 82).intern(), decodeString('\0', 4, 91).intern());
                return null;
            }
        }

        firstEmpty = true;
        if (first != null)
        {
            sState = (sCounter + 19) % 128;
            firstEmpty = first.getConfidence() == 0f;
        }

        if (firstEmpty && second != null && second.getConfidence() > 0f)
        {
            sState = (sCounter + 107) % 128;

            EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\0', 15, 67).intern(),
                    decodeString('\0', 9, 82).intern(), second.toString());
            return second;
        }

        if (first != null)
        {
            int step = sCounter + 7;
            sState = step % 128;
            boolean hasConfidence;
            if ((step % 2) != 0)
            {
                hasConfidence = first.getConfidence() > 2.0F;
            }
            else
            {
                hasConfidence = first.getConfidence() > 0f;
            }

            if (hasConfidence && ((second == null) || (second.getConfidence() == 0f)))
            {
                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\0', 15, 67).intern(),
                        decodeString('\0', 9, 82).intern(), first.toString());
                return first;
            }
        }

        UserProperty merged;
        if (!(first.getConfidence() > second.getConfidence())) {
            merged = second.deepCopy();
            merged.updateTypes(first.getPropertyTypes());
            merged.updateProviders(first.getPropertyProviders());
        } else {
            merged = first.deepCopy();
            merged.updateTypes(second.getPropertyTypes());
            merged.updateProviders(second.getPropertyProviders());
            sState = (sCounter + 27) % 128;
        }

        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\0', 15, 67).intern(),
                decodeString('\0', 19, 95).intern(), merged.toString());

        int last = sState + 65;
        sCounter = last % 128;
        if ((last % 2) != 0)
        {
            return merged;
        }
        ((BaseAttribute) null).superHashCode();
        return merged;
    }
    
    private static PropertyProvider createProvider(RawProviderRecord record)
    {
        sCounter = (sState + 39) % 128;

        if (!TextUtils.isEmpty(record.providerName)) {
            PropertyProvider provider = new PropertyProvider(new ArrayList<PropertyType>(), record.providerName, record.confidence);
            int step = sCounter + 45;
            sState = step % 128;
            if ((step % 2) == 0) {
                return provider;
            }
            ((BaseAttribute) null).superHashCode();
            return provider;
        } else {
            return null;
        }
    }

    private UserProperty buildPropertyFor(String key, AttributeSummary summary)
    {
        ArrayList<PropertyType> types = new ArrayList<PropertyType>();
        ArrayList<PropertyProvider> providers = new ArrayList<PropertyProvider>();
        Iterator<AttributeSummary> iterator = summary.children.iterator();
        UserProperty property = null;

        while (iterator.hasNext()) {
            int step = sCounter + 9;
            sState = step % 128;

            AttributeSummary child;
            if ((step % 2) == 0) {
                child = iterator.next();
                if (!mStatistics.get(key).accepts(child)) {
                    continue;
                }
            } else {
                child = iterator.next();
                boolean accepted = mStatistics.get(key).accepts(child);
                ((BaseAttribute) null).superHashCode();
                if (!accepted) {
                    continue;
                }
            }

            types.add(new PropertyType(null, null, child.name, child.confidence));
        }

        if (!types.isEmpty())
        {
            property = new UserProperty(summary.name, summary.confidence, types, providers);
        }

        int last = sState + 21;
        sCounter = last % 128;
        if ((last % 2) == 0) {
            int quotient = 70 / 0;
            return property;
        }
        return property;
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(char key, int length, int offset) {
        sState = (sCounter + 29) % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = sCounter + 85;
            sState = step % 128;
            if ((step % 2) != 0) {
                chars[index] = (char) (int) (sEncodedChars[offset / index] / (index & sDecodeKey) % key);
                index += 97;
            } else {
                chars[index] = (char) (int) (sEncodedChars[offset + index] ^ index * sDecodeKey ^ key);
                index += 1;
            }
        }
        return new String(chars);
    }

    private static PropertyType createPropertyType(RawProviderRecord record) {
        ArrayList<PropertyProvider> providers = new ArrayList<PropertyProvider>();
        PropertyProvider provider = BaseAttribute.createProvider(record);
        if (provider != null) {
            int step = sCounter + 81;
            sState = step % 128;
            if ((step % 2) != 0) {
                providers.add(provider);
                int quotient = 45 / 0;
            } else {
                providers.add(provider);
            }
        }

        PropertyType type = new PropertyType(providers, null, record.typeName, record.confidence);
        sCounter = (sState + 21) % 128;
        return type;
    }

    // Keeps only the single most confident type; a tie leaves none.
    private static Map<String, PropertyType> keepMostConfident(Map<String, PropertyType> types) {
        Iterator<PropertyType> iterator = types.values().iterator();
        PropertyType best = null;
        float bestConfidence = 0f;
        while (true) {
            if (!iterator.hasNext()) {
                Map<String, PropertyType> result = new HashMap<String, PropertyType>();
                if (best != null) {
                    result.put(best.getName(), best);
                    return result;
                }
                sState = (sCounter + 59) % 128;
                return result;
            }

            int step = sState + 79;
            sCounter = step % 128;
            PropertyType type;
            if ((step % 2) == 0) {
                type = iterator.next();
                float confidence = type.getConfidence();
                ((BaseAttribute) null).superHashCode();
                if (confidence > bestConfidence) {
                    best = type;
                    bestConfidence = best.getConfidence();
                    continue;
                }
            } else {
                type = iterator.next();
                if (type.getConfidence() > bestConfidence) {
                    best = type;
                    bestConfidence = best.getConfidence();
                    continue;
                }
            }

            if (type.getConfidence() == bestConfidence) {
                best = null;
            }
        }
    }

    private static PropertyProvider createProviderFromRecord(RawAttributeRecord record)
    {
        int step = sState + 21;
        sCounter = step % 128;

        boolean empty;
        if ((step % 2) != 0) {
            empty = TextUtils.isEmpty(record.providerName);
        } else {
            empty = TextUtils.isEmpty(record.providerName);
            ((BaseAttribute) null).superHashCode();
        }

        if (!empty) {
            return new PropertyProvider(new ArrayList<PropertyType>(), record.providerName, record.confidence);
        }

        int last = sState + 65;
        sCounter = last % 128;

        if ((last % 2) == 0) {
            ((BaseAttribute) null).superHashCode();
            return null;
        }

        return null;
    }

    private UserProperty rebuildFromKeys(Set<String> keys)
    {
        Cursor cursor;
        AttributeRow row = new AttributeRow();

        if (!this.mDatabase.isOpen)
        {
            cursor = null;
        }
        else
        {
            cursor = this.mDatabase.helper.query(AttributeRow.COLUMNS, SelectionArgs.fromKeys(keys));
        }

        while (cursor != null && cursor.moveToNext()) {
            int step = sState + 123;
            sCounter = step % 128;

            if ((step % 2) == 0) {
                row.key = cursor.getString(1);
                row.status = cursor.getString(0);
            } else {
                row.key = cursor.getString(0);
                row.status = cursor.getString(1);
            }

            if (TextUtils.isEmpty(row.status)) {
                this.mStaleKeys.add(row.key);
                continue;
            }

            sState = (sCounter + 69) % 128;

            if (row.status.equalsIgnoreCase(decodeString('\u0000', 9, 114).intern())) {
                sState = (sCounter + 71) % 128;
                this.mStaleKeys.add(row.key);
                continue;
            }

            if (!row.status.equalsIgnoreCase(decodeString('\u0000', 11, 123).intern())) {
                continue;
            }

            int next = sState + 39;
            sCounter = next % 128;
            if ((next % 2) == 0) {
                boolean contains = this.mStaleKeys.contains(row.key);
                int quotient = 77 / 0;
                if (!contains) {
                    continue;
                }
            } else {
                if (!this.mStaleKeys.contains(row.key)) {
                    continue;
                }
            }

            this.mStaleKeys.remove(row.key);
            sCounter = (sState + 83) % 128;
        }

        if (cursor != null) {
            cursor.close();
        }
        this.mProperty = this.buildProperty();
        String propertyText = this.mProperty != null ? this.mProperty.toString() : decodeString('\0', 2, 158).intern();
        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\0', 24, 134).intern(),
                new StringBuilder().append(decodeString('\0', 11, 7).intern()).append(this.mAttributeName).toString(), propertyText);

        return mergeProperties(this.mProperty, this.mMergedProperty);
    }
  
    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        sState = (sCounter + 63) % 128;
        this.mStaleKeys = ((HashSet<String>)stream.readObject());
        this.mAttributeName = ((String)stream.readObject());
        this.mTotalConfidence = stream.readFloat();
        this.mNoNormalize = stream.readBoolean();
        this.mStatistics = ((Map<String, BaseAttributeStatistics>)stream.readObject());
        this.mRevision = stream.readInt();
        this.mProperty = ((UserProperty)stream.readObject());
        this.mMergedProperty = ((UserProperty)stream.readObject());

        int step = sState + 15;
        sCounter = step % 128;
        if ((step % 2) != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        sState = (sCounter + 31) % 128;
        stream.writeObject(this.mStaleKeys);
        stream.writeObject(this.mAttributeName);
        stream.writeFloat(this.mTotalConfidence);
        stream.writeBoolean(this.mNoNormalize);
        stream.writeObject(this.mStatistics);
        stream.writeInt(this.mRevision);
        stream.writeObject(this.mProperty);
        stream.writeObject(this.mMergedProperty);
        sCounter = (sState + 67) % 128;
    }

    @SuppressWarnings("unchecked")
    public UserProperty onEvent(Object... args) {
        EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\u17F7', 7, 0).intern(), new StringBuilder().append(decodeString('\u0000', 11, 7).intern()).append(this.mAttributeName).toString(), new StringBuilder().append(decodeString('\u0000', 7, 18).intern()).append(args[0]).toString());

        UserProperty result;

        if (args[0].equals(decodeString('\u0A4A', 3, 25).intern())) {
            result = this.rebuildFromKeys((Set<String>) args[1]);
        }
        else if (args[0].equals(decodeString('\0', 3, 28).intern())) {
            POI poi = (POI) args[1];
            long start = ((Long) args[2]).longValue();
            long duration = ((Long) args[3]).longValue();

            String poiKey = PoiKeys.keyOf(poi);
            AttributeSummary summary = (AttributeSummary) this.mDetailStore.find(poiKey, this.mAttributeName);

            if (summary != null && summary.minDurationMinutes <= duration / 60000L) {
                String statisticsKey = PoiKeys.keyOf(poi);

                if (!this.mStatistics.containsKey(statisticsKey)) {
                    this.mStatistics.put(statisticsKey, new BaseAttributeStatistics(System.currentTimeMillis()));
                }

                BaseAttributeStatistics statistics = this.mStatistics.get(statisticsKey);
                statistics.recordVisit(start);
                Date startDate = new Date();
                Date endDate = new Date();
                startDate.setTime(start);
                long end = start + duration;
                endDate.setTime(end);
                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                endCalendar.setTime(endDate);
                int startDay = startCalendar.get(7) - 1;
                int endDay = endCalendar.get(7) - 1;

                if (startDay == endDay) {
                    sCounter = (sState + 89) % 128;
                    statistics.addDuration(duration, statistics.weeks.getLast(), startDay);
                } else {
                    long endDayPart = (end + endCalendar.getTimeZone().getOffset(end)) % 86400000L;
                    long startDayPart = duration - endDayPart;
                    long nextDayStart = start + startDayPart + 1L;

                    if (startDay < endDay) {
                        statistics.addDuration(startDayPart, statistics.weeks.getLast(), startDay);
                        Week week = statistics.weeks.getLast();
                        int dayCount = statistics.dayCount;

                        int newDay;
                        if (week.days[endDay].duration == 0.0) {
                            newDay = 1;
                        } else {
                            sState = (sCounter + 1) % 128;
                            newDay = 0;
                        }

                        week.activeDays += newDay;
                        statistics.dayCount = dayCount + newDay;
                        double totalDuration = statistics.totalDuration;
                        Day day = week.days[endDay];
                        double endDuration = BaseAttributeStatistics.convertDuration(endDayPart);
                        day.duration += endDuration;
                        week.totalDuration += endDuration;
                        statistics.totalDuration = totalDuration + endDuration;
                    } else {
                        statistics.addDuration(startDayPart, statistics.weeks.getLast(), startDay);
                        statistics.startWeek(nextDayStart);
                        statistics.addDuration(endDayPart, statistics.weeks.getLast(), 0);
                        statistics.visitCount -= 1;
                    }
                }

                EventLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString('\u0000', 16, 51).intern(), this.mStatistics.get(statisticsKey).toString());
                this.mMergedProperty = mergeProperties(this.mMergedProperty, this.buildPropertyFor(poiKey, summary));
                EventLogger logger = EventLogger.getInstance();
                ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.USER_PROFILE;
                Object[] logArgs = new Object[3];
                logArgs[0] = decodeString('\u0000', 16, 31).intern();
                logArgs[1] = new StringBuilder().append(decodeString('\u0000', 11, 7).intern()).append(this.mAttributeName).toString();
                String propertyText;
                if (this.mProperty != null) {
                    propertyText = this.mProperty.toString();
                    sCounter = (sState + 105) % 128;
                } else {
                    propertyText = decodeString('\u9BE3', 4, 47).intern();
                }
                logArgs[2] = propertyText;
                logger.log(logType, logArgs);

                if (this.mMergedProperty != null) {
                    int step = sState + 93;
                    sCounter = step % 128;
                    if ((step % 2) == 0) {
                        result = mergeProperties(this.mProperty, this.mMergedProperty);
                        int quotient = 67 / 0;
                        return result;
                    }
                    return mergeProperties(this.mProperty, this.mMergedProperty);
                }
            }

            result = null;
        }
        else
        {
            result = null;
        }

        return result;
    }

    public final void refreshMergedProperty()
    {
        if (this.mStatistics != null) {
            sCounter = (sState + 5) % 128;
            if (!this.mStatistics.isEmpty()) {
                Iterator<Map.Entry<String, BaseAttributeStatistics>> iterator = this.mStatistics.entrySet().iterator();

                while (iterator.hasNext())
                {
                    sCounter = (sState + 125) % 128;

                    Map.Entry<String, BaseAttributeStatistics> entry = iterator.next();

                    AttributeSummary summary = (AttributeSummary)this.mDetailStore.find((String)entry.getKey(), this.mAttributeName);
                    this.mMergedProperty = mergeProperties(this.mMergedProperty, this.buildPropertyFor((String)entry.getKey(), summary));

                    sCounter = (sState + 39) % 128;
                }
            }
        }
    }

    public UserProperty getUserProperty() {
        if (mProperty == null) {
            int step = sState + 79;
            sCounter = step % 128;
            if ((step % 2) == 0) {
                mProperty = buildProperty();
                ((BaseAttribute) null).superHashCode();
            } else {
                mProperty = buildProperty();
            }
        }

        if (mMergedProperty == null) {
            refreshMergedProperty();
            sCounter = (sState + 125) % 128;
        }

        return mergeProperties(mProperty, mMergedProperty);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
