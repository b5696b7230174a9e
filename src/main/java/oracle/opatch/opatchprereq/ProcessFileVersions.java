/*
 * Builds and checks cached file-version data in the OPatchEnv.getPrereqResult() directory so that
 * later runs can reuse it. computeFV writes the incoming patches' file versions, the home's
 * versions, a Poh/Pi hash pair, the delta of files the patches would change, and the merged
 * next-state versions. computeComps and computeNoOp record component pairs, a start time and no-op
 * IDs. validateResult and existFvOh compare freshly computed hashes with stored ones to decide
 * whether the cache still holds. updateCachedFiles promotes fv_oh_next.txt to fv_oh.txt, and
 * cleanCachedFiles removes the other cached files. A failed write is only logged, but a failed
 * hash computation becomes a RuntimeException.
 */
package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchlogger.OLogger;

public class ProcessFileVersions {

    /**
     * m maps home file names to versions, and fvExist tells whether fv_oh.txt can be kept as is. m
     * is only read here. The map returned by getCopyFileVer is written in full, then pruned to the
     * delta, then filled out with home entries, and each stage goes to its own file.
     */
    public void computeFV(PatchObject[] patchObjects, String oracleHomePath, Map<String, String> m, boolean fvExist){
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        OneOffEntry[] pi = new OneOffEntry[patchObjects.length];
        for (int i = 0; i < patchObjects.length; i++)
            pi[i] = patchObjects[i].toOneOffEntry(oracleHomePath);

        Map<String, String> mpi = OPatchSessionHelper.getCopyFileVer(pi);
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object fv_pi_merge.txt");
            // Written before the pruning below, so fv_pi_merge.txt holds every file version from
            // the incoming patches.
            serializer.serializeFileVersion(OPatchEnv.getPrereqResult() + File.separator + "fv_pi_merge.txt", mpi);
        }catch(IOException e){
            OLogger.println("OPatch failed to store fv_pi_merge.txt");
        }
        if (!fvExist){
            try{
                OLogger.printlnOnLogAndVerbose("Stored cached object fv_oh.txt");
                serializer.serializeFileVersion(OPatchEnv.getPrereqResult() + File.separator + "fv_oh.txt", m);
            }catch(IOException e){
                OLogger.println("OPatch failed to store fv_oh.txt");
            }
        }
        IndexPair hash;
        try{
            // Computed from the home and the incoming patches and saved to fv_hash.txt, which
            // validateResult later compares with a fresh computation for the same home and
            // patches.
            hash = OPatchSessionHelper.getHashCodes(oracleHomePath, pi);
        }catch(IOException e){
            throw new RuntimeException(e.getMessage());
        }
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object fv_hash.txt");
            serializer.serializeHashValue(OPatchEnv.getPrereqResult() + File.separator + "fv_hash.txt", hash);
        }catch(IOException e){
            OLogger.println("OPatch failed to store fv_hash.txt");
        }
        // Removes each patch file that the home also has when isGreaterDecimal(homeVersion,
        // patchVersion) returns 0 or 1. Files the home lacks, and other return values, are kept.
        // Removal goes through the iterator, because removing through the map inside this loop
        // would throw ConcurrentModificationException.
        Set<String> keys = mpi.keySet();
        Iterator<String> itr = keys.iterator();
        while (itr.hasNext()) {
            String filename = itr.next();
            String ver = mpi.get(filename);
            if (m.containsKey(filename)){
                String ohVer = m.get(filename);
                int retVal = OPatchSessionHelper.isGreaterDecimal(ohVer, ver);
                if (retVal == 0 || retVal == 1)
                    itr.remove();
            }
        }
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object fv_delta.txt");
            serializer.serializeFileVersion(OPatchEnv.getPrereqResult() + File.separator + "fv_delta.txt", mpi);
        }catch(IOException e){
            OLogger.println("OPatch failed to store fv_delta.txt");
        }
        // Adds back each home file not left in the delta, with its home version. fv_oh_next.txt
        // then lists every file at its home version, except where a patch version survived the
        // pruning above.
        Set<String> keys2 = m.keySet();
        Iterator<String> itr2 = keys2.iterator();
        while (itr2.hasNext()) {
            String filename = itr2.next();
            String ver = m.get(filename);
            if (!mpi.containsKey(filename))
                mpi.put(filename, ver);
        }
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object fv_oh_next.txt");
            serializer.serializeFileVersion(OPatchEnv.getPrereqResult() + File.separator + "fv_oh_next.txt", mpi);
        }catch(IOException e){
            OLogger.println("OPatch failed to store fv_oh_next.txt");
        }
    }

    /**
     * Writes the no-op patch IDs to pi_noOps.txt, which cleanCachedFiles later removes.
     */
    public void computeNoOp(Vector noOps){
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object pi_noOps.txt");
            serializer.serializeNoOpCheckResult(OPatchEnv.getPrereqResult() + File.separator + "pi_noOps.txt", noOps);
        }catch(IOException e){
            OLogger.println("OPatch failed to store pi_no_ops.txt");
        }
    }

    /**
     * The component set and the start time share one try, so a failed pi_comps.txt write also
     * skips start_time.txt. checkCompsUntouched later needs both files.
     */
    public void computeComps(PatchObject[] pis){
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        HashSet<IndexPair> comps = getPiComponents(pis);
        try{
            OLogger.printlnOnLogAndVerbose("Stored cached object pi_comps.txt and start_time.txt");
            serializer.serializePiComponents(OPatchEnv.getPrereqResult() + File.separator + "pi_comps.txt", comps);
            serializer.serializeTime(OPatchEnv.getPrereqResult() + File.separator + "start_time.txt");
        }catch(IOException e){
            OLogger.println("OPatch failed to store pi_comps.txt");
        }
    }

    /**
     * Returns true only when fv_oh.txt exists and the home's current hash equals the one stored in
     * oh_hash.txt. A missing oh_hash.txt reads as null, so equals gives false, and a read error
     * also gives false.
     */
    public static boolean existFvOh(String oracleHomePath){
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        StringBuffer buff = new StringBuffer(OPatchEnv.getPrereqResult());
        buff.append(File.separator);
        buff.append("fv_oh.txt");
        File fvOhFile = new File(buff.toString());
        if (!fvOhFile.exists())
            return false;
        String curHash = "";
        String storedHash = "";
        try{
            curHash = OPatchSessionHelper.getOhHash(oracleHomePath);
            storedHash = serializer.deserializeOhHashValue(OPatchEnv.getPrereqResult() + File.separator + "oh_hash.txt");
        }catch(IOException e){
            OLogger.println("OPatch failed to parse oh_hash.txt");
            return false;
        }
        return curHash.equals(storedHash);
    }

    /**
     * The Pi half of the hash pair must match, or the cache is invalid. If the Poh half matches
     * too, the cache is valid. If only the Poh half changed, checkCompsUntouched decides. A
     * missing fv_hash.txt gives false, and an IOException becomes a RuntimeException.
     */
    public boolean validateResult(String oracleHomePath, OneOffEntry[] pohs, OneOffEntry[] pis){
        OLogger.printlnOnLogAndVerbose("Verify if the cache is valid.");
        OLogger.printlnOnLogAndVerbose("Poh number = " + pohs.length + ", Pi number = " + pis.length + "\n");
    
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        IndexPair currentHash;
        IndexPair storedHash;
        try{
            currentHash = OPatchSessionHelper.getHashCodes(oracleHomePath, pis);
            storedHash = serializer.deserializeHashValue(OPatchEnv.getPrereqResult() + File.separator + "fv_hash.txt");
        }catch(IOException e){
            throw new RuntimeException(e.getMessage());
        }
        if (storedHash == null){
            OLogger.printlnOnLogAndVerbose("Stored hash value is null, fvs are not valid.");
            return false;
        }
        if(currentHash.getSecondKey().equals(storedHash.getSecondKey())){
            if (currentHash.getFirstKey().equals(storedHash.getFirstKey())){
                OLogger.printlnOnLogAndVerbose("Both Pi and Poh are unchanged.");
                return true;
            }
            if (checkCompsUntouched(pohs)){
                OLogger.printlnOnLogAndVerbose("Changed Pohs touch different components with those for incoming patches, fvs are still valid.");
                return true;
            }else{
                OLogger.printlnOnLogAndVerbose("Changed Pohs touch same components with those for incoming patches, fvs are not valid.");
                return false;
            }
        }else{
            OLogger.printlnOnLogAndVerbose("Incoming patches changed, fvs become invalid.");
            OLogger.printlnOnLogAndVerbose("Stored Pi hash = " + storedHash.getSecondKey());
            OLogger.printlnOnLogAndVerbose("Current Pi hash = " + currentHash.getSecondKey());
            return false;
        }    
    }

    /**
     * Gathers the name/version pairs of every entry in pohs applied after the recorded start time
     * and keeps them only if they are also in pi_comps.txt. For example, stored {(db,1)} and a
     * later entry touching (db,1) leave one shared pair, so the result is false. An unreadable
     * file or an unparsable start time also gives false.
     */
    private boolean checkCompsUntouched(OneOffEntry[] pohs){
        OLogger.printlnOnLogAndVerbose("Veirfy if Poh changed (sandwich case)");
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        Date startDate;
        HashSet<IndexPair> oldComps;
        try{
            startDate = serializer.deserializeTime(OPatchEnv.getPrereqResult() + File.separator + "start_time.txt");
            oldComps = serializer.deserializePiComponents(OPatchEnv.getPrereqResult() + File.separator + "pi_comps.txt");
        }catch(IOException e){
            OLogger.println("OPatch failed to parse pi_comps.txt");
            return false;
        }

        if (startDate == null)
            return false;
        
        HashSet<IndexPair> newComps = new HashSet<IndexPair>();
        for (int i = 0; i < pohs.length; i++){
            OneOffEntry poh = pohs[i];
            if (poh.getAppliedDate().after(startDate)){
                for (PatchComponent comp : poh.getAllComponents()){
                    IndexPair nameVer = new IndexPair(comp.getName(), comp.getVersion());
                    newComps.add(nameVer);
                }
            }
        }
        // Leaves only the pairs present in both sets, as judged by IndexPair's equality.
        newComps.retainAll(oldComps);
        if (newComps.size() == 0)
            return true;
        return false;    
    }

    /**
     * Collects the name/version pairs of every component across all incoming patches; the HashSet
     * keeps one copy of each pair as judged by IndexPair's equality.
     */
    private HashSet<IndexPair> getPiComponents(PatchObject[] pis){
        HashSet<IndexPair> comps = new HashSet<IndexPair>();
        for (PatchObject pi : pis){
            for (PatchComponent comp : pi.getPatchComponents()){
                IndexPair nameVer = new IndexPair(comp.getName(), comp.getVersion());
                comps.add(nameVer);
            }
        }
        return comps;
    }

    /**
     * Archives fv_oh.txt under "fv_oh" plus the current timestamp plus ".txt", then renames
     * fv_oh_next.txt to fv_oh.txt. This order frees the fv_oh.txt name before the second rename.
     * It then stores the home's hash in oh_hash.txt so that existFvOh accepts the new fv_oh.txt on
     * the next run.
     */
    public void updateCachedFiles(String oracleHomePath){

        StringBuffer buff = new StringBuffer("fv_oh");
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        try{
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
            buff.append(dateFormatter.format(new Date()));
        }catch(Throwable t){
            buff.append("");
            OLogger.println("Failed to get timestamp");
        }
        buff.append(".txt");

        String oldOhPath  = OPatchEnv.getPrereqResult() + File.separator + "fv_oh.txt";
        String newOhPath  = OPatchEnv.getPrereqResult() + File.separator + buff.toString();
        String nextOhPath = OPatchEnv.getPrereqResult() + File.separator + "fv_oh_next.txt";
        serializer.renameCachedFiles(oldOhPath, newOhPath);
        serializer.renameCachedFiles(nextOhPath, oldOhPath);

        try{
            String hash = OPatchSessionHelper.getOhHash(oracleHomePath);
            serializer.serializeOhHashValue(OPatchEnv.getPrereqResult() + File.separator + "oh_hash.txt", hash);
        }catch(IOException e){
            OLogger.println("OPatch failed to store oh_hash.txt");
        }		
    }

    /**
     * Removes the files tied to one run. fv_oh.txt, fv_oh_next.txt, oh_hash.txt and the archived
     * fv_oh copies are not in this list, so existFvOh can still use them later.
     */
    public void cleanCachedFiles(){

        String deltaPath = OPatchEnv.getPrereqResult() + File.separator + "fv_delta.txt";
        String hashPath = OPatchEnv.getPrereqResult() + File.separator + "fv_hash.txt";
        String noOpsPath = OPatchEnv.getPrereqResult() + File.separator + "pi_noOps.txt";
        String piPath = OPatchEnv.getPrereqResult() + File.separator + "fv_pi_merge.txt";
        String compsPath = OPatchEnv.getPrereqResult() + File.separator + "pi_comps.txt";
        String timePath = OPatchEnv.getPrereqResult() + File.separator + "start_time.txt";
        String backupPath = OPatchEnv.getPrereqResult() + File.separator + "do_backup.txt";
        String prereqPath = OPatchEnv.getPrereqResult() + File.separator + "prereq_result.txt";

        NApplyDataSerializer serializer = new NApplyDataSerializer();

        serializer.removeCachedFiles(deltaPath);
        serializer.removeCachedFiles(hashPath);
        serializer.removeCachedFiles(noOpsPath);
        serializer.removeCachedFiles(piPath);
        serializer.removeCachedFiles(compsPath);
        serializer.removeCachedFiles(timePath);
        serializer.removeCachedFiles(backupPath);
        serializer.removeCachedFiles(prereqPath);

    }
}
