/*
 * Keeps one process-wide AppExp in memory and refreshes it from a remote XML source when none is
 * held, when an hour has passed, or when the user type changes. fetchSync passes the user and app
 * parameters to XmlDownloader together with a new AppExpContentHandler and stores the result with
 * its time and user type. When the download yields nothing and memory is empty, it falls back to
 * the copy cached in the app's files directory. The lookup methods then read whatever the last
 * successful download or disk read left in mAppExp.
 */
package com.tallevel.grdroid.cierre.paywall;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.tallevel.grdroid.GRPreferences;
import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.log.Log;
import com.tallevel.grdroid.net.XmlDownloader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xml.sax.SAXException;

/**
 * This class will manage loading of {@link AppExp} data from a XML file located in the given URL.
 * <p/>
 * Application may get experience information calling
 * {@link #fetchSync(Context, String, int)} to load experience parameters from the correspondent
 * source, keeping the current reference if last fetch was less than {@link #REFRESH_TIME_MS}
 * milliseconds ago and no user type change is requested.
 * <p/>
 * The downloaded XML is cached on disk and used as fallback when a download fails.
 */
public class AppExpMgr {
    public static final String TAG = "AppExpMgr";
    /**
     * Level codes accepted by getExperience to choose the content, section or module map.
     */
    public static final int CONTENT_EXPERIENCE = 1;
    public static final int SECTION_EXPERIENCE = 2;
    public static final int MODULE_EXPERIENCE = 3;
    private static final String EXPERIENCE_FILE_NAME = "AppExperience.xml";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour between downloads for an unchanged user type.
     */
    private static final int REFRESH_TIME_MS = 60 * 60 * 1000;
    private static final int BUFFER_SIZE = 512;
    private static AppExpMgr sAppExpMgr;
    private AppExp mAppExp;
    /**
     * Time of the last successful download. It starts at 0, so the first call always counts as
     * elapsed.
     */
    private long mTimestamp;
    /**
     * User type the held experience was loaded for. It starts at 0 until a download or disk read
     * sets it.
     */
    private int mCurrentUserType;

    private AppExpMgr() {

    }

    public static AppExpMgr get() {
        if (sAppExpMgr == null) {
            sAppExpMgr = new AppExpMgr();
        }
        return sAppExpMgr;
    }

    /**
     * FileWriter without append replaces the previous cache file. IO errors are logged and not
     * passed to the caller.
     */
    private void writeExperienceToFile(Context context, String content) {
        try {
            final File outFile = new File(context.getFilesDir(), EXPERIENCE_FILE_NAME);
            final FileWriter writer = new FileWriter(outFile);
            writer.write(content);
            writer.flush();
            writer.close();
            Log.d(TAG, "writeExperienceToFile() Escritura correcta");
        } catch (IOException e) {
            Log.e(TAG, "writeExperienceToFile() ioe:" + e.getMessage());
        }
    }

    /**
     * Returns null when the file is missing, empty or fails to parse, because appExp is assigned
     * only after Xml.parse returns normally.
     */
    private AppExp readExperienceFromFile(Context context) {
        AppExp appExp = null;
        try {
            final StringBuilder builder = new StringBuilder();
            final FileReader reader = new FileReader(new File(context.getFilesDir(), EXPERIENCE_FILE_NAME));
            int streamLength;
            char buffer[] = new char[BUFFER_SIZE];
            // Reads in 512-char chunks until read returns -1, appending only the chars actually
            // read in each pass.
            while ((streamLength = reader.read(buffer)) >= 0) {
                builder.append(buffer, 0, streamLength);
            }

            if (builder.length() > 0) {
                HashMap<String, Object> data = new HashMap<>();
                AppExpContentHandler handler = new AppExpContentHandler();
                // Attaching before parsing works because the map receives the handler's AppExp
                // reference, which Xml.parse then fills in place.
                handler.attachDownloadData(data);
                Xml.parse(builder.toString(), handler);
                appExp = (AppExp) data.get(AppExpContentHandler.KEY_APP_EXPERIENCE);
            }

        } catch (IOException e) {
            Log.e(TAG, "readExperienceFromFile() IOException: " + e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG, "readExperienceFromFile() SAXException: " + e.getMessage());
        }

        return appExp;
    }

    /**
     * Example: if a fetch succeeds at time T for user type 2, a call at T+30 min with type 2
     * returns early. A call at T+61 min, or any call with type 3, downloads again.
     */
    public void fetchSync(Context context, String source, int actualUserType) {
        boolean diffUserType = (mCurrentUserType != actualUserType);
        boolean timestampElapsed = (System.currentTimeMillis() - mTimestamp) > REFRESH_TIME_MS;

        // The early return needs all three: an experience in memory, the same user type, and less
        // than an hour since the last successful download.
        if (mAppExp != null && !diffUserType && !timestampElapsed) {
            if (timestampElapsed) {
                mTimestamp = System.currentTimeMillis();
            }
            Log.i(TAG, "fetch() no update needed, diffUserType:" + diffUserType + ", timestampElapsed: " + timestampElapsed);
            return;
        }

        // Uri.Builder is used only to produce the URL-encoded query string, which is then handed
        // to XmlDownloader.body.
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("status", String.valueOf(actualUserType));
        builder.appendQueryParameter("idApp", GRPreferences.getIdGrupo(context));
        builder.appendQueryParameter("versionApp", GRPreferences.getAppVersion(context));
        builder.appendQueryParameter("userAgent", CierreApp.getUserAgent(context));
        builder.appendQueryParameter("idSuscriptor", CierreApp.getCredentials(context).getNoSubscriptor());
        String params = builder.build().getEncodedQuery();
        Map<String, Object> vResult = new XmlDownloader().body(params).parser(new AppExpContentHandler()).sync(source);
        AppExp appExp = (AppExp) vResult.get(AppExpContentHandler.KEY_APP_EXPERIENCE);
        // Only a parsed result updates the timestamp and user type together with the experience.
        if (appExp != null) {
            mAppExp = appExp;
            mTimestamp = System.currentTimeMillis();
            mCurrentUserType = actualUserType;
            Log.i(TAG, "fetch() new info" + mAppExp.toString());
        } else if (mAppExp == null) {
            // A disk fallback does not set mTimestamp, so the next call still sees the hour as
            // elapsed and tries the download again.
            appExp = readExperienceFromFile(context);
            if (appExp != null) {
                mAppExp = appExp;
                mCurrentUserType = actualUserType;
                Log.i(TAG, "fetch() download error, reading experience from Disk:\n" + mAppExp.toString());
            } else {
                Log.v(TAG, "fetch() download error, keeping old value");
            }
        } else {
            // The previous experience stays in memory. The timestamp is unchanged, so the next
            // call retries.
            Log.w(TAG, "fetch() download error, can't determine experience");

        }
        // The cache is rewritten whenever the result carries an "xmlResponse" string, independent
        // of which branch above ran.
        String experienceXml = (String) vResult.get("xmlResponse");
        if (experienceXml != null) {
            writeExperienceToFile(context, experienceXml);
        }
    }

    /**
     * An unlisted level, a missing map or an unknown id all give null, which is logged as an
     * error. The id must match the id text stored by the parser.
     */
    ExpItem getExperience(@ExperienceType int level, String id) {
        Map<String, ExpItem> expElement = null;
        if (mAppExp != null) {
            switch (level) {
                case MODULE_EXPERIENCE:
                    expElement = mAppExp.getModuleExp();
                    break;
                case SECTION_EXPERIENCE:
                    expElement = mAppExp.getSectionExp();
                    break;
                case CONTENT_EXPERIENCE:
                    expElement = mAppExp.getContentExp();
                    break;
            }
        }
        ExpItem vResult = (expElement != null) ? expElement.get(id) : null;
        if (vResult == null) {
            Log.e(TAG, "getExperience() no experience available for: " + id);
        }
        return vResult;
    }

    public ExpItem getContextSection(String key) {
        ExpItem vResult = null;
        if (mAppExp != null) {
            try {
                // When the XML had no contextSeccion element this map is null; the resulting
                // exception is caught and logged, and null is returned.
                vResult = mAppExp.getContextSectionExp().get(key);
            } catch (Exception e) {
                Log.e(TAG, "getContextSeccion()" + e.getMessage());
            }
        }
        return vResult;
    }

    /**
     * Returns "" when no experience is held or serialisation throws. Otherwise it returns JSON
     * array text such as ["a","b"] for a two-entry list.
     */
    public String getAdContexts() {
        String vResult = "";
        if (mAppExp != null) {
            try {
                List<String> list = mAppExp.getAdContext();
                vResult = (new JSONArray(list)).toString();
            } catch (Exception e) {
                Log.e(TAG, "getContextSeccion()" + e.getMessage());
            }
        }
        return vResult;
    }

    /**
     * Source-only marker applied to the level parameter of getExperience.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ExperienceType {
    }
}
