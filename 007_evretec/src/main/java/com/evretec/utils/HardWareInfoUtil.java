/*
 * Decides from the terminal's XML hardware description whether the device counts as a touch-screen
 * model and, from that, whether offline PIN is supported. A shared instance holds the raw bytes
 * set by init. parse walks them with an XML pull parser into a tag-to-text map, isTouchScreenModel
 * checks the PIN entry, and isSupportOfflinePin fetches fresh bytes from TerminalManager before
 * asking. The infoType field lives on the instance and carries over between parse calls.
 */
package com.evretec.utils;

import android.util.Log;
import android.util.Xml;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.TerminalManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HardWareInfoUtil
{
    private static final String TAG = "HardWareInfo";

    /**
     * Key looked up in the map built by parse to read the PIN element's text.
     */
    public static final String PIN_TAG = "PIN";

    private static HardWareInfoUtil instance;

    /**
     * Becomes true once an androidinfo element is met. It is a field, so it stays true for the
     * rest of that parse and for later parse calls on this instance.
     */
    private boolean infoType = false;

    private XmlPullParser parser;

    private byte[] hardWareInfo = null;

    /**
     * Created lazily on the first call, and the same object is returned from then on.
     */
    public static HardWareInfoUtil getInstance()
    {
        if (null == instance)
        {
            instance = new HardWareInfoUtil();
        }

        return instance;
    }

    /**
     * Null or empty input is rejected and leaves the previously stored bytes in place. Otherwise
     * the array reference is stored as given.
     */
    public boolean init(byte[] hwInfoData)
    {
        if (null == hwInfoData || hwInfoData.length == 0)
        {
            Log.i(TAG, "init failed hardWareInfo is null");
            return false;
        }

        Log.v(TAG, "hardWareInfo:" + StringUtil.byte2HexStr(hwInfoData));

        this.hardWareInfo = hwInfoData;

        return true;
    }

    /**
     * Re-parses the stored bytes on every call. It returns true only when the PIN text equals
     * "AND/K21", ignoring case; missing, empty or any other text gives false.
     */
    public boolean isTouchScreenModel()
    {
        if (null == this.hardWareInfo || this.hardWareInfo.length == 0)
        {
            return false;
        }

        boolean ret = false;

        String PINTag = parse().get(PIN_TAG);

        Log.d(TAG, "PIN_TAG:" + PINTag);

        if (StringUtil.isEmpty(PINTag))
        {
            ret = false;
        }
        else if ("AND/K21".equalsIgnoreCase(PINTag))
        {
            ret = true;
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns 0 (supported) only for a touch-screen model. A null hardware info, a failed init or
     * an SDKException all give 1.
     */
    public int isSupportOfflinePin()
    {
        try
        {
            byte[] hardwareInfo = TerminalManager.getInstance().getHardwareInfo();
            if (null == hardwareInfo)
            {
                return 1;
            }

            boolean init = init(hardwareInfo);
            if (!init)
            {
                return 1;
            }

            if (HardWareInfoUtil.getInstance().isTouchScreenModel())
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        catch (SDKException e)
        {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * On a parse error the entries collected so far are still returned, so the result may be
     * partial or empty.
     */
    public Map<String, String> parse()
    {
        Map<String, String> hardWareInfo = new HashMap<String, String>();
        parser = Xml.newPullParser();
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(this.hardWareInfo);

            parser.setInput(bis, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tag = null, text = null;
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        tag = new String(parser.getName().getBytes(), "UTF-8");
                        // move to the element's text
                        parser.next();

                        // After next(), the parser sits on whatever follows the start tag, usually
                        // its text.
                        if (tag.equals("androidinfo"))
                        {
                            infoType = true;
                        }

                        if (!tag.equals("k21info") || !tag.equals("androidinfo"))
                        {
                            // Before androidinfo has appeared, the k21info and hardwareinfo
                            // container tags are skipped; afterwards androidinfo and hardwareinfo
                            // are skipped. Any other tag is stored with the text at the parser's
                            // current position, and a later duplicate tag overwrites the earlier
                            // entry.
                            if (infoType)
                            {
                                if (!tag.equals("androidinfo") && !tag.equals("hardwareinfo"))
                                {
                                    text = parser.getText();
                                    hardWareInfo.put(tag, text);
                                }
                            }
                            else
                            {
                                if (!tag.equals("k21info") && !tag.equals("hardwareinfo"))
                                {
                                    text = parser.getText();
                                    hardWareInfo.put(tag, text);
                                }
                            }
                        }

                        // If next() landed directly on a child start tag, continue skips the
                        // next() at the end of the loop so that child is handled. For example,
                        // with <hardwareinfo><PIN>AND/K21</PIN>, the PIN tag is processed next and
                        // stored as PIN=AND/K21.
                        eventType = parser.getEventType();
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            continue;
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        break;
                }

                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e("devtag", "解析异常" + e.toString());

        }
        catch (Exception e)
        {
            Log.e("devtag", "异常" + e.toString());
        }

        return hardWareInfo;
    }
}
