/*
 * Moves recorded tracks between the track table of a SQLite database, a DB.xml summary file and a
 * tree of GPX files. Export writes every row to DB.xml when the file does not yet exist. Once it
 * exists, export appends only the newest row by parsing the document with DOM and writing it back.
 * Restore either feeds DB.xml to TrackXmlHandler, or walks a folder for GPX files, reads their
 * metadata with GpxMetaHandler, copies each into a year/month layout and inserts the rows in one
 * transaction while reporting progress through ProgressListener. Database access goes through
 * DatabaseManager, with open and close calls paired by a label.
 */
package app.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import app.utils.AppHelper;
import app.track.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TrackBackup {
    /**
     * Log tag, also used as the prefix of the labels handed to DatabaseManager.
     */
    public static final String TAG = "a";
    /**
     * restoreTracksFromGpx calls these in a fixed order: onStart, then onTotal once the scan is
     * done, then onItemRestored for each file, then onItemsFinished before the commit, and finally
     * onComplete after the database is closed.
     */
    public interface ProgressListener {
        void onStart();
        void onTotal(int count);
        void onItemRestored(String fileName, int total, int restored);
        void onItemsFinished(int total, int restored);
        void onComplete(int total, int restored);
    }
    /**
     * 将track信息写入到xml文件中
     * @param addXMLPath 道路xml文件所存放的文件夹
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public static final void writeTrackXml(String addXMLPath) throws IllegalArgumentException,
            IllegalStateException, IOException   {
        // The choice between a full export and a one-row append depends only on whether DB.xml
        // exists in addXMLPath. The append branch adds just the newest row, so the file is
        // expected to hold all earlier rows already.
        System.out.println("addXMLPath:"+addXMLPath);
        //如果xml文件不存在，则一次性导出数据库所有数据
        if(!FileUtils.exists(addXMLPath+File.separator+"DB.xml")) //判断文件是否存在，不存在就创建
        {
            String folderBackupTo = addXMLPath;
            System.out.println("folderBackupTo:"+folderBackupTo);
            // openDatabase and closeDatabase use the same label. The close sits in the finally
            // block, so it also runs when writing fails.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG + ":exportAllDataBaseToXMLUseXmlSerializer");

            // Ascending _id order makes the count attribute below number the tracks from oldest to
            // newest.
            Cursor cursor = db.query("track"
                    , new String[]{"_id"
                            , "vehicle"
                            , "start_time"
                            , "end_time"
                            , "time_elapased"
                            , "distance"
                            , "max_speed"
                            , "avg_speed"
                            , "description"
                            , "start_lantitude"
                            , "start_longitude"
                            , "end_lantitude"
                            , "end_longitude"
                    }
                    , null, null, null, null
                    , "_id asc");
            XmlSerializer serializer = Xml.newSerializer();//创建一个xml序列化器
            File file = FileUtils.createFile(folderBackupTo + File.separator + "DB.xml");// 将数据写入到“DB.xml”
            FileOutputStream fileos = null;
            // Set only after the document is fully written and the stream closed. The finally
            // block uses it to tell success from failure.
            boolean written = false;
            try {
            // 文件输出流
            fileos = new FileOutputStream(file, false);// 以覆盖方式写入xml文件
            // The file is opened without append, so any earlier content is replaced, and the XML
            // is written as UTF-8 with the standalone flag set.
            serializer.setOutput(fileos, "UTF-8");// 设置序列化参数
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "database");
            // With an empty table the file still gets a database root element with no track
            // children.
            if (cursor !=null && cursor.getCount() > 0){
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));
                    String startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                    String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                    String duration = cursor.getString(cursor.getColumnIndex("time_elapased"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    float distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    float avgSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));
                    double startLat = cursor.getDouble(cursor.getColumnIndex("start_lantitude"));
                    double startLon = cursor.getDouble(cursor.getColumnIndex("start_longitude"));
                    double endLat = cursor.getDouble(cursor.getColumnIndex("end_lantitude"));
                    double endLon = cursor.getDouble(cursor.getColumnIndex("end_longitude"));

                    serializer.startTag("", "track");
                    // count is the 1-based row position, e.g. 3 for the third row in _id order.
                    serializer.attribute("",  "count", (i+1)+"");
                    serializer.startTag("", "vehicle");
                    serializer.text(vehicle);
                    serializer.endTag("", "vehicle");
                    serializer.startTag("", "startTime");
                    serializer.text(startTime);
                    serializer.endTag("", "startTime");
                    serializer.startTag("", "endTime");
                    serializer.text(endTime);
                    serializer.endTag("", "endTime");
                    serializer.startTag("", "duration");
                    serializer.text(duration);
                    serializer.endTag("", "duration");
                    serializer.startTag("", "distance");
                    serializer.text(String.valueOf(distance));
                    serializer.endTag("", "distance");
                    serializer.startTag("", "maxSpeed");
                    serializer.text(String.valueOf(maxSpeed));
                    serializer.endTag("", "maxSpeed");
                    serializer.startTag("", "avgSpeed");
                    serializer.text(String.valueOf(avgSpeed));
                    serializer.endTag("", "avgSpeed");
                    serializer.startTag("", "startLatitude");
                    serializer.text(String.valueOf(startLat));
                    serializer.endTag("", "startLatitude");
                    serializer.startTag("", "startLongitude");
                    serializer.text(String.valueOf(startLon));
                    serializer.endTag("", "startLongitude");
                    serializer.startTag("", "endLatitude");
                    serializer.text(String.valueOf(endLat));
                    serializer.endTag("", "endLatitude");
                    serializer.startTag("", "endLongitude");
                    serializer.text(String.valueOf(endLon));
                    serializer.endTag("", "endLongitude");
                    serializer.startTag("", "description");
                    serializer.text(description);
                    serializer.endTag("", "description");
                    serializer.endTag("", "track");
                    cursor.moveToNext();
                }
            }

            serializer.endTag("", "database");
            serializer.endDocument();
            // 写入到文件
            serializer.flush();
            // The stream is closed here on success. The finally block closes it only while written
            // is still false, so it is not closed twice.
            fileos.close();
            written = true;
            } finally {
                // On failure the stream is closed and any close error is dropped, and the original
                // exception still propagates to the caller.
                if (!written && fileos != null) {
                    try {
                        fileos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                DatabaseManager.getInstance().closeDatabase(TAG + ":exportAllDataBaseToXMLUseXmlSerializer");
                // 写入未完成时删除不完整的xml文件，下次重新完整导出
                if (!written && file != null) {
                    file.delete();
                }
            }
        }
        //如果xml文件存在，则只把最新的一条记录追加到xml中
        else {
            // All rows are read newest first. Only the first is used, but getCount still gives the
            // total row count for the count attribute.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TAG + ":addNodeToXML");
            //按_id倒序查询，第一条即最新的记录
            Cursor cursor2 = db.query("track"
                    , new String[]{"_id"
                            , "vehicle"
                            , "start_time"
                            , "end_time"
                            , "time_elapased"
                            , "distance"
                            , "max_speed"
                            , "avg_speed"
                            , "description"
                            , "start_lantitude"
                            , "start_longitude"
                            , "end_lantitude"
                            , "end_longitude"
                    }
                    , null, null, null, null
                    , "_id desc");
            // An empty table leaves DB.xml untouched, and no exception is raised.
            if (cursor2 !=null && cursor2.getCount() > 0) {
                cursor2.moveToFirst();//只读取最新的一条记录
                String vehicle = cursor2.getString(cursor2.getColumnIndex("vehicle"));
                String startTime = cursor2.getString(cursor2.getColumnIndex("start_time"));
                String endTime = cursor2.getString(cursor2.getColumnIndex("end_time"));
                String duration = cursor2.getString(cursor2.getColumnIndex("time_elapased"));
                String description = cursor2.getString(cursor2.getColumnIndex("description"));
                float distance = cursor2.getFloat(cursor2.getColumnIndex("distance"));
                float maxSpeed = cursor2.getFloat(cursor2.getColumnIndex("max_speed"));
                float avgSpeed = cursor2.getFloat(cursor2.getColumnIndex("avg_speed"));
                double startLat = cursor2.getDouble(cursor2.getColumnIndex("start_lantitude"));
                double startLon = cursor2.getDouble(cursor2.getColumnIndex("start_longitude"));
                double endLat = cursor2.getDouble(cursor2.getColumnIndex("end_lantitude"));
                double endLon = cursor2.getDouble(cursor2.getColumnIndex("end_longitude"));
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();  //创建一个DocumentBuilderFactory的对象。
                DocumentBuilder builder;
                try {
                    builder = dbFactory.newDocumentBuilder(); //由DocumentBuilderFactory创建一个DocumentBuilder的对象
                    // 解析已有的xml文档
                    File file = FileUtils.createFile(addXMLPath + File.separator + "DB.xml");
                    FileInputStream inputStream = new FileInputStream(file);
                    // The whole existing file is parsed into memory and rewritten, so each append
                    // costs time in proportion to the number of tracks already stored.
                    Document document = builder.parse(inputStream);//根据文件输入流创建一个Document对象，代表了整个XML文档
                    Element rootElement = document.getDocumentElement();//到这个 document 根节点
                    Element e = document.createElement("track");
                    // Uses the total number of rows. With five tracks already in the file and a
                    // sixth just recorded, this writes 6, which continues the numbering of the
                    // full export.
                    e.setAttribute("count", cursor2.getCount()+"");
                    rootElement.appendChild(e); //将前面新建的子节点 Element 添加到根节点上
                    Element vNode = document.createElement("vehicle");vNode.setTextContent(vehicle);
                    Element sNode = document.createElement("startTime");sNode.setTextContent(startTime);
                    Element eNode = document.createElement("endTime");eNode.setTextContent(endTime);
                    Element dNode = document.createElement("duration");dNode.setTextContent(duration);
                    Element descNode = document.createElement("description");descNode.setTextContent(description);
                    Element distanceNode = document.createElement("distance");distanceNode.setTextContent(String.valueOf(distance));
                    Element maxSpeedNode = document.createElement("maxSpeed");maxSpeedNode.setTextContent(String.valueOf(maxSpeed));
                    Element avgSpeedNode = document.createElement("avgSpeed");avgSpeedNode.setTextContent(String.valueOf(avgSpeed));
                    Element startLatNode = document.createElement("startLatitude");startLatNode.setTextContent(String.valueOf(startLat));
                    Element startLonNode = document.createElement("startLongitude");startLonNode.setTextContent(String.valueOf(startLon));
                    Element endLatNode = document.createElement("endLatitude");endLatNode.setTextContent(String.valueOf(endLat));
                    Element endLonNode = document.createElement("endLongitude");endLonNode.setTextContent(String.valueOf(endLon));
                    // Children are appended in the same order the full export writes them, with
                    // description last, so both branches produce the same element layout.
                    e.appendChild(vNode);e.appendChild(sNode);e.appendChild(eNode);e.appendChild(dNode);
                    e.appendChild(distanceNode);e.appendChild(maxSpeedNode);e.appendChild(avgSpeedNode);e.appendChild(startLatNode);
                    e.appendChild(startLonNode);e.appendChild(endLatNode);e.appendChild(endLonNode);e.appendChild(descNode);
                    //将更改后的document对象写入XML文档中：
                    DOMSource dom = new DOMSource(document);
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer former = factory.newTransformer();
                    // Writes the modified document back over the same DB.xml path it was read
                    // from.
                    former.transform(dom,new StreamResult(addXMLPath+File.separator+"DB.xml"));
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cursor2.close();
            DatabaseManager.getInstance().closeDatabase(TAG + ":addNodeToXML");

        }

    }
    /**
     * Recursively collects metadata from GPX files under fileDir into listMetaData, in listFiles
     * order, descending into each subfolder as it is met. A missing or unlistable folder adds
     * nothing.
     */
    public static final void scanGpxFolder(String fileDir, ArrayList<GpxMetaHandler.MetaData> listMetaData) {
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            return;
        }
        File[] file = dirFile.listFiles();
        if (file == null) {
            return;
        }
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                String extension = FileUtils.getFileExtension(file[i].getName());
                // Only files whose extension from FileUtils.getFileExtension equals gpx are
                // parsed. Other files are ignored.
                if (extension.equals("gpx")) {

                    FileInputStream gpxInputStream = null;
                    try {
                        // If the stream cannot be opened, the error is printed and this file is
                        // skipped.
                        gpxInputStream = FileUtils.openInputStream(fileDir + File.separator + file[i].getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (gpxInputStream != null) {
                        try {
                            // A fresh parser and handler are built per file. Any exception while
                            // parsing drops this file without a message, and scanning continues
                            // with the next entry.
                            final SAXParserFactory factory = SAXParserFactory.newInstance();
                            final SAXParser parser = factory.newSAXParser();
                            final GpxMetaHandler metaHandler = new GpxMetaHandler();
                            parser.parse(gpxInputStream, metaHandler);
                            gpxInputStream.close();
                            String startTime = metaHandler.metaData.startTime;
                            // Only entries with a 19-character start time are kept.
                            // restoreTracksFromGpx relies on this when it cuts the year and month
                            // out of fixed positions.
                            if (!startTime.equals("") && startTime.length() == 19) {
                                // The full path is recorded so the restore step can copy the file
                                // from where it was found.
                                metaHandler.metaData.filePath = fileDir+File.separator + file[i].getName();
                                AppHelper.printPair(TAG,"found filepath:" + metaHandler.metaData.filePath);
                                listMetaData.add(metaHandler.metaData);
                            }

                        } catch (final Exception e) {
                        }
                    }
                }
            } else {
                scanGpxFolder(fileDir + File.separator + file[i].getName(), listMetaData);
            }
        }
    }
    /**
     * 从指定路径的xml文件中读取数据
     * @param xmlPath DB.xml所在的文件夹
     * @param destGpxFilePath gpx文件的存储路径
     * @param copyToYearFolder 传给TrackXmlHandler的选项
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static final void readFromXml(String xmlPath, String destGpxFilePath, boolean copyToYearFolder)
            throws IOException, ParserConfigurationException, SAXException {
        // The handler is built even when DB.xml is absent. In that case nothing is parsed and the
        // method returns without error.
        TrackXmlHandler handler = new TrackXmlHandler(xmlPath,destGpxFilePath, copyToYearFolder);
        FileInputStream fileInputStream = null;
        if (FileUtils.exists(xmlPath + File.separator + "DB.xml")) {
            System.out.println("read from xml");
            fileInputStream = FileUtils.openInputStream(xmlPath + File.separator + "DB.xml");
        }
        if (fileInputStream != null) {
            final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            final SAXParser saxParser = parserFactory.newSAXParser();
            try {
                saxParser.parse(fileInputStream, handler);
            } finally {
                // abortDocument runs after both a completed and a failed parse, before the stream
                // is closed. A parse exception still propagates to the caller.
                handler.abortDocument();
                fileInputStream.close();
            }
        }

    }
    public static final void restoreTracksFromGpx(String sourceGpxFilePath, String destGpxFilePath, TrackBackup.ProgressListener listener){
        // listener is called without a null check, so callers must pass one.
        listener.onStart();
        ArrayList<GpxMetaHandler.MetaData> listMetaData = new ArrayList<>();
        // The whole tree is scanned before anything is copied, so onTotal reports the final number
        // of files.
        scanGpxFolder(sourceGpxFilePath, listMetaData);
        int total = listMetaData.size();
        listener.onTotal(total);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("restoreFromNoDBXML");
        // All inserts share one transaction. It commits only if setTransactionSuccessful is
        // reached before endTransaction.
        db.beginTransaction();
        int restored = 0;
        for (int i = 0; i < listMetaData.size(); i++) {
            String startTime;
            String sourcePath;
            startTime = listMetaData.get(i).startTime;
            sourcePath = listMetaData.get(i).filePath;
            // Characters 0 to 3 name the year folder and characters 5 to 6 the month folder. The
            // 19-character check in scanGpxFolder keeps these indexes in range.
            String yearStr = startTime.substring(0,4);
            String monthStr = startTime.substring(5,7);
            // Spaces become underscores and colons become hyphens, e.g. a time part " 08:15:30"
            // becomes "_08-15-30", followed by the .gpx suffix.
            String restoreFileName = startTime.replace(" ","_").replace(":","-")+".gpx";
            String dir =destGpxFilePath+File.separator+yearStr+File.separator+monthStr;
            String destFile = dir + File.separator+restoreFileName;
            // The year/month folder is created the first time a track for that month is restored.
            if(!FileUtils.exists(dir))
            {
                FileUtils.createDirectory(dir);
                System.out.println("create folder:"+dir);
            }
            File srcFile = new File(sourcePath);
            File dstFile = new File(destFile);
            FileUtils.copyFile(srcFile,dstFile,false);
            // An empty vehicle defaults to car, and an empty title defaults to the start time,
            // before the row is built.
            if(listMetaData.get(i).vehicle.equals(""))
                listMetaData.get(i).vehicle = "car";
            if(listMetaData.get(i).title.equals(""))
            {
                listMetaData.get(i).title = listMetaData.get(i).startTime;
                AppHelper.printPair(TAG, "listMetaData.get(i).startTime="+listMetaData.get(i).startTime);
            }
            // Distance is divided by 1000 and both speeds are multiplied by 3.6. A distance of
            // 12345 becomes "12.345" and a speed of 10 becomes "36.0". Float.valueOf throws on
            // text that is not a number.
            float distancef = Float.valueOf(listMetaData.get(i).distance);
            listMetaData.get(i).distance = String.valueOf(distancef/1000);
            float maxSpeedf = Float.valueOf(listMetaData.get(i).maxSpeed);
            listMetaData.get(i).maxSpeed = String.valueOf(maxSpeedf*3.6f);
            float avgSpeedf = Float.valueOf(listMetaData.get(i).avgSpeed);
            listMetaData.get(i).avgSpeed = String.valueOf(avgSpeedf*3.6f);
            // 值通过参数绑定传入，避免gpx中的内容破坏SQL语句
            String insertSql = "insert or ignore into track values"+
                    "((select _id from track where start_time=?)," +
                    "?,?,?,?,?,?,?,?,?,?,?,?,?," +
                    ""+null+"," +
                    ""+null+")";
            // The first argument fills the subquery, so the first column gets the _id of any
            // existing row with the same start time, or NULL when there is none. The next thirteen
            // fill the placeholders in order. The two trailing values are the literal text null,
            // produced by string concatenation. OR IGNORE skips a row that violates a table
            // constraint instead of raising an error.
            Object[] bindArgs = new Object[]{
                    listMetaData.get(i).startTime,
                    listMetaData.get(i).vehicle,
                    listMetaData.get(i).startTime,
                    listMetaData.get(i).endTime,
                    listMetaData.get(i).duration,
                    listMetaData.get(i).avgSpeed,
                    listMetaData.get(i).maxSpeed,
                    listMetaData.get(i).distance,
                    listMetaData.get(i).startLat,
                    listMetaData.get(i).startLng,
                    listMetaData.get(i).endLat,
                    listMetaData.get(i).endLng,
                    listMetaData.get(i).description,
                    listMetaData.get(i).title};
            AppHelper.printPair(TAG, "SQL="+insertSql);
            db.execSQL(insertSql, bindArgs);
            // Counts every processed file, including rows the insert ignored, so after a completed
            // loop it equals total.
            restored++;
            listener.onItemRestored(destFile,total,restored);
        }
        // onItemsFinished fires before the commit, and onComplete fires only after the database
        // has been closed.
        listener.onItemsFinished(total,restored);
        db.setTransactionSuccessful();
        db.endTransaction();
        DatabaseManager.getInstance().closeDatabase("restoreFromNoDBXML");
        listener.onComplete(total,restored);
    }
}
