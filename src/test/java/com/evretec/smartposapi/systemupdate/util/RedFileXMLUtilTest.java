package com.evretec.smartposapi.systemupdate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** OEM update XML: the command list of an OEM package and the OEM version file. */
@RunWith(RobolectricTestRunner.class)
public class RedFileXMLUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheCommandListAndTheOemVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        File command = write("command.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<command>\n"
                + "  <file><type>copy</type><path>/oem/app/a.apk</path><dest_path>/oem/app/</dest_path></file>\n"
                + "  <file><type>delete</type><path>/oem/lib</path><dest_path>-</dest_path></file>\n"
                + "</command>\n");
        File version = write("OemVersion.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<oem>\n"
                + "    <info version=\"OEM_20180101\"/>\n</oem>\n");

        StringBuilder files = new StringBuilder();
        for (XmlFiles f : new RedFileXMLUtil().getFiles(command.getPath(), app)) {
            files.append(f.getType()).append(' ').append(f.getPath()).append(' ').append(f.getDestPath()).append(';');
        }
        assertEquals("copy /oem/app/a.apk /oem/app/;delete /oem/lib -;", files.toString());
        List<XmlFiles> none = new RedFileXMLUtil().getFiles(new File(folder.getRoot(), "absent.xml").getPath(), app);
        assertEquals(0, none.size());

        RedFileXMLUtil.version = null;
        try {
            assertNull(RedFileXMLUtil.getOemVersionStr(new File(folder.getRoot(), "absent.xml").getPath()));
            assertEquals("OEM_20180101", RedFileXMLUtil.getOemVersionStr(version.getPath()));
        } finally {
            RedFileXMLUtil.version = null; // the cache is static: leave none for other tests
        }
    }

    private File write(String name, String text) throws Exception {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }
}
