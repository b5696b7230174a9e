/*
 * Runs the file-version prerequisite cache once against the home folder named by the first
 * argument. The run uses two incoming patches, each with its own file versions, and a map of the
 * home's current file versions keyed by path in the home. ProcessFileVersions computes the cached
 * maps and writes them into the folder from OPatchEnv.getPrereqResult. NApplyDataSerializer reads
 * two of them back, and validateResult checks the cache against the same patches.
 * updateCachedFiles and then cleanCachedFiles leave what outlives the session; later calls read
 * files that earlier ones wrote, so the order matters.
 */
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.opatch.OneOffEntry;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.Support;

/** Caches the file versions of two incoming patches for the home folder given as argument. */
public class PrereqCacheExample {

    public static void main(String[] args) throws Exception {
        String home = args[0];
        Map<String, String> files1 = new HashMap<String, String>();
        files1.put("lib/libx.so", "12.1.0.10");
        files1.put("bin/tool", "2.0");
        Map<String, String> files2 = new HashMap<String, String>();
        files2.put("lib/libx.so", "12.1.0.9");
        PatchObject[] patches = {
            new PatchObject("201", "0", new PatchInventory(false),
                            new PatchComponent[] {new PatchComponent("oracle.rdbms", "12.1.0.2")}, files1),
            new PatchObject("202", "5001", new PatchInventory(true),
                            new PatchComponent[] {new PatchComponent("oracle.network", "12.1.0.2")}, files2)};
        Map<String, String> homeFiles = new HashMap<String, String>();
        // Keys are full paths in the home, the same form toOneOffEntry gives the patch files, so
        // the two maps can be compared file by file.
        homeFiles.put(new File(home, "lib/libx.so").getPath(), "12.1.0.2");
        homeFiles.put(new File(home, "bin/tool").getPath(), "3.0");

        Support support = new Support();
        System.out.println("isSupport(SYMBOL): " + support.isSupport(Feature.SYMBOL));
        // Patch 202 is in-house with UPI 5001 and prints true; 201, not in-house and with UPI 0,
        // prints false, as SupportTest expects of these cases.
        for (PatchObject po : patches)
            System.out.println("isInHouseTestingPatchWithUPI(" + po.getPatchUniqID() + "): "
                               + support.isInHouseTestingPatchWithUPI(po));

        ProcessFileVersions pfv = new ProcessFileVersions();
        // When true, computeFV leaves fv_oh.txt as it is, as ProcessFileVersionsTest checks.
        boolean fvExist = ProcessFileVersions.existFvOh(home);
        System.out.println("existFvOh: " + fvExist);
        pfv.computeFV(patches, home, homeFiles, fvExist);
        pfv.computeComps(patches);
        pfv.computeNoOp(new Vector<String>());

        NApplyDataSerializer serializer = new NApplyDataSerializer();
        // getPrereqResult creates the folder if missing; the separator is appended so file names
        // can simply be concatenated.
        String dir = OPatchEnv.getPrereqResult() + File.separator;
        System.out.println("fv_delta: " + serializer.deserializeFileVersion(dir + "fv_delta.txt"));
        System.out.println("fv_oh_next: " + serializer.deserializeFileVersion(dir + "fv_oh_next.txt"));
        // Each entry has no applied date and its files keyed by path in the home, matching the
        // keys computeFV cached.
        OneOffEntry[] pis = new OneOffEntry[patches.length];
        for (int i = 0; i < patches.length; i++)
            pis[i] = patches[i].toOneOffEntry(home);
        // No entries have been applied since, and the incoming patches are the same, so this is
        // expected to print true.
        System.out.println("validateResult: " + pfv.validateResult(home, new OneOffEntry[0], pis));

        pfv.updateCachedFiles(home);
        System.out.println("existFvOh: " + ProcessFileVersions.existFvOh(home));
        pfv.cleanCachedFiles();
        String[] left = new File(dir).list();
        // File.list gives no set order; sorting keeps the printed list stable between runs.
        Arrays.sort(left);
        System.out.println("left: " + Arrays.toString(left));
    }
}
