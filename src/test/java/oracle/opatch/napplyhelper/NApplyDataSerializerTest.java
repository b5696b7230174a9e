/*
 * Checks that NApplyDataSerializer writes its files and reads them back unchanged. This covers
 * prerequisite results keyed by OPatchPatchPrereq, including result text that spans lines or holds
 * separators, and also the backup flag. Each test writes into its own TemporaryFolder, so no files
 * carry over between tests.
 */
package oracle.opatch.napplyhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NApplyDataSerializerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final NApplyDataSerializer serializer = new NApplyDataSerializer();

    @Test
    public void prereqResultRoundTrip() throws Exception {
        String path = new File(tmp.getRoot(), "prereq_result.txt").getPath();
        // The result holds the platform line separator and a semicolon, so the round trip shows
        // that neither splits or cuts the stored text.
        String result = "first line" + System.getProperty("line.separator") + "second; line";
        HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> pr = new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>();
        pr.put(OPatchPatchPrereq.getInstance(7), new OPatchTarget.StatusCheck(1, result));
        serializer.serializePrereqResult(path, pr);

        HashMap back = serializer.deserializePrereqResult(path);
        assertEquals(1, back.size());
        OPatchTarget.StatusCheck sc = (OPatchTarget.StatusCheck)back.get(OPatchPatchPrereq.getInstance(7));
        assertEquals(1, sc.getStatusCode());
        assertEquals(result, sc.getResult());

        // 41 is the highest number OPatchPatchPrereq.getInstance accepts.
        pr.put(OPatchPatchPrereq.getInstance(41), new OPatchTarget.StatusCheck(0, "ok"));
        serializer.serializePrereqResult(path, pr);
        assertEquals(2, serializer.deserializePrereqResult(path).size());
        // Overwrites the file with one line naming prerequisite 42, past the 0 to 41 that
        // getInstance covers; the whole read must then give null rather than a partial map.
        Files.write(new File(path).toPath(), "42=0;x\n".getBytes("UTF-8"));
        assertNull(serializer.deserializePrereqResult(path));
    }

    @Test
    public void prereqResultWithBareNewlinesOnCrLfPlatform() throws Exception {
        String path = new File(tmp.getRoot(), "prereq_result.txt").getPath();
        String sep = System.getProperty("line.separator");
        // Writing with CRLF as the line separator checks that bare newlines and an = inside the
        // result survive, even though lines on disk end differently.
        System.setProperty("line.separator", "\r\n");
        try {
            HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> pr = new HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck>();
            pr.put(OPatchPatchPrereq.getInstance(3), new OPatchTarget.StatusCheck(1, "a\nb=c\n"));
            serializer.serializePrereqResult(path, pr);
        } finally {
            // Restored in finally so a failed write cannot leave CRLF behind for later tests in
            // the same JVM.
            System.setProperty("line.separator", sep);
        }
        HashMap back = serializer.deserializePrereqResult(path);
        assertEquals(1, back.size());
        assertEquals("a\nb=c\n", ((OPatchTarget.StatusCheck)back.get(OPatchPatchPrereq.getInstance(3))).getResult());
    }

    @Test
    public void backUpStatus() throws Exception {
        String path = new File(tmp.getRoot(), "do_backup.txt").getPath();
        // With no file written yet, the status reads as false.
        assertFalse(serializer.deserializeBackUpStatus(path));
        serializer.serializeBackUpStatus(path, "true");
        assertTrue(serializer.deserializeBackUpStatus(path));
    }
}
