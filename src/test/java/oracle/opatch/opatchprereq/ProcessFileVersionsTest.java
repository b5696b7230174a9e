/*
 * Drives ProcessFileVersions against a temporary home and prereq folder and checks the cache files
 * through NApplyDataSerializer. setUp builds two incoming patches that share lib/b.so, and a home
 * whose versions cover every comparison case: newer, older, equal with a trailing zero, missing in
 * the home and present only in the home. The tests cover how computeFV merges and diffs, when
 * validateResult accepts the cache, when existFvOh holds, which files cleanCachedFiles keeps, and
 * the no-op list.
 */
package oracle.opatch.opatchprereq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.napplyhelper.NApplyDataSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessFileVersionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ProcessFileVersions pfv = new ProcessFileVersions();
    private final NApplyDataSerializer serializer = new NApplyDataSerializer();
    private File prereq;
    private String home;
    private PatchObject[] pos;
    private Map<String, String> ohFv;

    @Before
    public void setUp() throws Exception {
        prereq = tmp.newFolder("prereq");
        // Points OPatchEnv.getPrereqResult at the temporary folder; tearDown clears it so later
        // tests fall back to the default.
        System.setProperty("opatch.prereq.result", prereq.getPath());
        home = tmp.newFolder("home").getPath();
        // One applied patch folder gives the home a fixed hash; tests change that hash by adding
        // another folder.
        new File(home, "inventory/oneoffs/100").mkdirs();

        Map<String, String> f1 = new HashMap<String, String>();
        f1.put("lib/a.so", "12.1.0.10");
        f1.put("lib/b.so", "12.1.0.10");
        // 12.1 against the home's 12.1.0 compares equal, since a missing piece counts as 0.
        f1.put("lib/c.so", "12.1");
        Map<String, String> f2 = new HashMap<String, String>();
        f2.put("lib/b.so", "12.1.0.9");
        f2.put("lib/d.so", "2.0");
        pos = new PatchObject[] {
            new PatchObject("201", "0", new PatchInventory(false), comps("oracle.rdbms"), f1),
            new PatchObject("202", "0", new PatchInventory(false), comps("oracle.network"), f2)};

        ohFv = new HashMap<String, String>();
        ohFv.put(path("lib/a.so"), "12.1.0.9");
        // 13 is newer than either incoming b.so, so b.so stays out of the delta.
        ohFv.put(path("lib/b.so"), "13");
        ohFv.put(path("lib/c.so"), "12.1.0");
        // Present only in the home, so it must pass to fv_oh_next untouched.
        ohFv.put(path("lib/e.so"), "5");
    }

    @After
    public void tearDown(){
        System.clearProperty("opatch.prereq.result");
    }

    private static PatchComponent[] comps(String name){
        return new PatchComponent[] {new PatchComponent(name, "12.1.0.2")};
    }

    private String path(String file){
        return new File(home, file).getPath();
    }

    private Map<String, String> read(String name) throws Exception {
        return serializer.deserializeFileVersion(new File(prereq, name).getPath());
    }

    private OneOffEntry[] pis(PatchObject... patches){
        OneOffEntry[] pis = new OneOffEntry[patches.length];
        for (int i = 0; i < patches.length; i++)
            pis[i] = patches[i].toOneOffEntry(home);
        return pis;
    }

    @Test
    public void computeFVWritesMergeDeltaAndNextHome() throws Exception {
        // With fvExist true, computeFV must not write fv_oh.txt.
        pfv.computeFV(pos, home, ohFv, true);
        assertFalse(new File(prereq, "fv_oh.txt").exists());

        pfv.computeFV(pos, home, ohFv, false);
        assertEquals(ohFv, read("fv_oh.txt"));
        assertTrue(new File(prereq, "fv_hash.txt").exists());

        // The merge is keyed by path in the home, not by path inside the patch.
        Map<String, String> merge = new HashMap<String, String>();
        merge.put(path("lib/a.so"), "12.1.0.10");
        merge.put(path("lib/b.so"), "12.1.0.10");
        merge.put(path("lib/c.so"), "12.1");
        merge.put(path("lib/d.so"), "2.0");
        assertEquals(merge, read("fv_pi_merge.txt"));

        Map<String, String> delta = new HashMap<String, String>();
        delta.put(path("lib/a.so"), "12.1.0.10");
        delta.put(path("lib/d.so"), "2.0");
        assertEquals(delta, read("fv_delta.txt"));

        // The next home versions are the current ones with the delta laid over them, so e.so stays
        // at 5 and b.so at 13.
        Map<String, String> next = new HashMap<String, String>(ohFv);
        next.putAll(delta);
        assertEquals(next, read("fv_oh_next.txt"));
    }

    @Test
    public void validateResultFollowsIncomingAndHomeChanges() throws Exception {
        pfv.computeFV(pos, home, ohFv, false);
        pfv.computeComps(pos);
        OneOffEntry[] none = new OneOffEntry[0];
        // The same patches in reverse order still match, since the incoming hash is taken over
        // sorted lines.
        assertTrue(pfv.validateResult(home, none, pis(pos[1], pos[0])));
        // Only one of the two patches gives a different incoming hash, so the cache is rejected.
        assertFalse(pfv.validateResult(home, none, pis(pos[0])));

        // A new applied-patch folder changes the home hash, so acceptance now depends on the
        // entries passed as applied since.
        new File(home, "inventory/oneoffs/300").mkdirs();
        Date later = new Date(System.currentTimeMillis() + 60000);
        OneOffEntry[] sameComp = {new OneOffEntry("300", later, comps("oracle.rdbms"), new HashMap<String, String>())};
        OneOffEntry[] otherComp = {new OneOffEntry("300", later, comps("oracle.javavm"), new HashMap<String, String>())};
        // The new entry touches oracle.rdbms, a component of patch 201, so the cache is rejected;
        // with oracle.javavm, which no incoming patch has, it is accepted.
        assertFalse(pfv.validateResult(home, sameComp, pis(pos)));
        assertTrue(pfv.validateResult(home, otherComp, pis(pos)));

        // Without the stored hashes the cache is rejected, even with unchanged input.
        new File(prereq, "fv_hash.txt").delete();
        assertFalse(pfv.validateResult(home, none, pis(pos)));
    }

    @Test
    public void existFvOhAfterUpdateUntilHomeChanges() throws Exception {
        pfv.computeFV(pos, home, ohFv, false);
        Map<String, String> next = read("fv_oh_next.txt");
        // Expected to promote fv_oh_next to fv_oh, which the next line checks.
        pfv.updateCachedFiles(home);
        assertEquals(next, read("fv_oh.txt"));
        assertTrue(ProcessFileVersions.existFvOh(home));
        // A path that is not a folder reports false.
        assertFalse(ProcessFileVersions.existFvOh(path("missing")));

        // Another applied patch changes the home hash, so the cached home versions count as stale.
        new File(home, "inventory/oneoffs/300").mkdirs();
        assertFalse(ProcessFileVersions.existFvOh(home));
    }

    @Test
    public void cleanCachedFilesKeepsHomeVersions() throws Exception {
        pfv.computeFV(pos, home, ohFv, false);
        pfv.computeComps(pos);
        pfv.computeNoOp(new Vector<String>());
        // Writes do_backup.txt as well, so the clean is also checked to remove it.
        serializer.serializeBackUpStatus(new File(prereq, "do_backup.txt").getPath(), "true");
        pfv.updateCachedFiles(home);
        pfv.cleanCachedFiles();
        for (String name : new String[] {"fv_delta.txt", "fv_hash.txt", "pi_noOps.txt", "fv_pi_merge.txt",
                                         "pi_comps.txt", "start_time.txt", "do_backup.txt"})
            assertFalse(name, new File(prereq, name).exists());
        // Only the home's versions and its hash are expected to outlive the clean.
        assertTrue(new File(prereq, "fv_oh.txt").exists());
        assertTrue(new File(prereq, "oh_hash.txt").exists());
    }

    @Test
    public void computeNoOpReadsBack() throws Exception {
        Vector<String> noOps = new Vector<String>();
        noOps.add("201");
        noOps.add("202");
        pfv.computeNoOp(noOps);
        // The no-op IDs read back in the order they were written.
        assertArrayEquals(new String[] {"201", "202"},
                          serializer.deserializeNoOpCheckResult(new File(prereq, "pi_noOps.txt").getPath()));
    }
}
