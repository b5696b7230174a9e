/*
 * Stores and reloads cached patch-apply data as small key=value text files that
 * java.util.Properties can read: file versions, prerequisite check results, hash pairs, no-op
 * patch IDs, component name/version pairs, a start timestamp and a backup flag. Each serialize
 * method builds the whole text in a buffer and then overwrites the target file in one write. Each
 * deserialize method loads the file with Properties.load and rebuilds the value. Some readers
 * return null or false when the file is absent; the others let FileInputStream throw
 * FileNotFoundException, an IOException.
 */
package oracle.opatch.napplyhelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;

public class NApplyDataSerializer {
    /**
     * Writes one "filename=version" line per map entry, in the map's iteration order. FileWriter
     * truncates the file first, so an empty map leaves an empty file, and a null version is
     * written as the text "null".
     */
    public void serializeFileVersion(String serialFilePath, Map<String, String> FV) throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (String filename : FV.keySet()) {
            buffer.append(filename);
            buffer.append("=");
            buffer.append(FV.get(filename));
            buffer.append("\n");
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }
    /**
     * Reverses serializeFileVersion. Properties.load trims leading whitespace from keys and
     * ignores lines starting with '#' or '!', and a key repeated in the file keeps only its last
     * value.
     */
    public Map<String, String> deserializeFileVersion(String serialFilePath) throws IOException {
        Map<String, String> FV = new HashMap<String, String>();
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        for (Object filename : prop.keySet()) {
		    String version = prop.getProperty((String)filename);
		    FV.put((String)filename, version);
        }
        return FV;		
    }

    /**
     * PR maps each OPatchPatchPrereq to its OPatchTarget.StatusCheck, and each entry becomes
     * "<prereq value>=<status code>;<result text>". Every result must be non-null, because
     * contains is called on it.
     */
    public void serializePrereqResult(String serialFilePath, HashMap PR) throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (Object prereqname : PR.keySet()) {
            OPatchPatchPrereq pr = (OPatchPatchPrereq)prereqname;
            String pValue = String.valueOf(pr.getValue());
            OPatchTarget.StatusCheck sc = (OPatchTarget.StatusCheck)PR.get(pr);
            String rStatus = String.valueOf(sc.getStatusCode());
            String rResult = sc.getResult();
            // Escape line breaks so each result stays on a single properties line
            if (rResult.contains("\n")){
                StringBuilder rResultBuilder = new StringBuilder();
                // Limit -1 keeps trailing empty pieces, so a trailing newline survives. For
                // example "a\r\nb\n" splits to ["a","b",""] and is written as a, literal \n, b,
                // literal \n. Properties.load turns each literal \n back into a newline, and any
                // \r\n comes back as a plain \n.
                String[] rResultLines = rResult.split("\\r?\\n", -1);
                for (int i = 0; i < rResultLines.length - 1; i++){
                    rResultBuilder.append(rResultLines[i]);
                    rResultBuilder.append("\\n");
                }
                rResultBuilder.append(rResultLines[rResultLines.length - 1]);
                rResult = rResultBuilder.toString();
                
            }
            buffer.append(pValue);
            buffer.append("=");
            buffer.append(rStatus);
            buffer.append(";");
            buffer.append(rResult);
            buffer.append("\n");
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    /**
     * Rebuilds the prereq map written by serializePrereqResult. Every key must parse as an int, or
     * NumberFormatException is thrown. One key outside 0..41 makes the whole call return null and
     * drops the entries already read.
     */
    public HashMap deserializePrereqResult(String serialFilePath) throws IOException {
        HashMap PR = new HashMap();
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        for (Object prereqname : prop.keySet()) {
            int pValue = Integer.parseInt((String)prereqname);
            if ((pValue < 0) || (pValue > 41))
                return null;
                
            OPatchPatchPrereq prereq = OPatchPatchPrereq.getInstance(pValue);
            // Limit 2 splits only at the first ';', so the result text may contain its own
            // semicolons: "3;ok;done" gives status 3 and result "ok;done". Each value needs at
            // least one ';', or results[1] is out of bounds.
            String [] results = prop.getProperty((String)prereqname).split(";", 2);
            int rStatus = Integer.parseInt(results[0]);
            String rResult = results[1];
            OPatchTarget.StatusCheck sc = new OPatchTarget.StatusCheck(rStatus, rResult);
            PR.put(prereq, sc);
        }
        return PR;		
    }

    /**
     * Writes two fixed keys: Poh_hash from the pair's first key and Pi_hash from its second, the
     * order that deserializeHashValue rebuilds.
     */
    public void serializeHashValue(String serialFilePath, IndexPair hash) throws IOException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Poh_hash=");
        buffer.append(hash.getFirstKey());
        buffer.append("\n");
        buffer.append("Pi_hash=");
        buffer.append(hash.getSecondKey());
        buffer.append("\n");
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    /**
     * Returns null when the file is missing, which validateResult treats as an invalid cache. A
     * file without one of the keys yields a pair whose half is null.
     */
    public IndexPair deserializeHashValue(String serialFilePath) throws IOException {
        File f = new File(serialFilePath);
        if (!f.exists())
            return null;

        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        return new IndexPair(prop.getProperty("Poh_hash"), prop.getProperty("Pi_hash"));
    }

    /**
     * Writes only the Poh_hash key, in the same format as the first line of serializeHashValue.
     */
    public void serializeOhHashValue(String serialFilePath, String hash) throws IOException {	
        StringBuffer buffer = new StringBuffer();
        buffer.append("Poh_hash=");
        buffer.append(hash);
        buffer.append("\n");
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    /**
     * Returns null for a missing file, so a caller comparing against it with equals gets false.
     */
    public String deserializeOhHashValue(String serialFilePath) throws IOException {
        File f = new File(serialFilePath);
        if (!f.exists())
            return null;

        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        return prop.getProperty("Poh_hash");
    }

    /**
     * Every element must be a String. All IDs go on one line, each followed by ';': ["1","2"]
     * gives "noOp_oneoffs=1;2;" and an empty vector gives "noOp_oneoffs=".
     */
    public void serializeNoOpCheckResult(String serialFilePath, Vector noOps) throws IOException{
        StringBuffer buffer = new StringBuffer();
        buffer.append("noOp_oneoffs=");
        for (int i = 0; i < noOps.size(); i++){
            String noopPatchID = (String)noOps.get(i);
            buffer.append(noopPatchID);
            buffer.append(";");
        }
        buffer.append("\n");
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    public String[] deserializeNoOpCheckResult(String serialFilePath) throws IOException{
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        // String.split drops trailing empty strings, so "1;2;" gives ["1","2"], while an empty
        // value gives a one-element array holding "". The noOp_oneoffs key must be present.
        return prop.getProperty("noOp_oneoffs").split(";");
    }

    /**
     * Each pair becomes "name=version" with the name as the property key, so two pairs with the
     * same name but different versions come back as one pair. The extra blank line at the end is
     * ignored by Properties.load.
     */
    public void serializePiComponents(String serialFilePath, HashSet<IndexPair> comps) throws IOException{
        StringBuffer buffer = new StringBuffer(); 
        for (IndexPair comp : comps){
            buffer.append(comp.getFirstKey());
            buffer.append("=");
            buffer.append(comp.getSecondKey());
            buffer.append("\n");
        }
        buffer.append("\n");
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    public HashSet<IndexPair> deserializePiComponents(String serialFilePath) throws IOException{
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        HashSet<IndexPair> comps = new HashSet<IndexPair>();
        for (Object compName : prop.keySet()) {
            String compVer = prop.getProperty((String)compName);
            IndexPair nameVer = new IndexPair((String)compName, compVer);
            comps.add(nameVer);
        }
        return comps;
    }

    /**
     * Records the current time to whole seconds, with an AM/PM marker after the seconds.
     * deserializeTime must parse it with the same pattern.
     */
    public void serializeTime(String serialFilePath) throws IOException{
        StringBuffer buffer = new StringBuffer(); 
        buffer.append("start_time="); 
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
        String formattedDate = dateFormatter.format(new Date());
        buffer.append(formattedDate);
        buffer.append("\n"); 
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    /**
     * A value that does not match the pattern prints the stack trace and returns null, which
     * checkCompsUntouched treats as invalid.
     */
    public Date deserializeTime(String serialFilePath) throws IOException{
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        String s = prop.getProperty("start_time");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
        try{
            return dateFormatter.parse(s);
        }catch(ParseException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores s verbatim under do_backup; only the exact text "true" reads back as true.
     */
    public void serializeBackUpStatus(String serialFilePath, String s) throws IOException{
        StringBuffer buffer = new StringBuffer(); 
        buffer.append("do_backup="); 
        buffer.append(s);
        buffer.append("\n"); 
        BufferedWriter writer = new BufferedWriter(new FileWriter(serialFilePath));
        writer.write(buffer.toString());
        writer.close();
    }

    /**
     * A missing file means false. The comparison is case-sensitive, so "TRUE" also gives false.
     */
    public boolean deserializeBackUpStatus(String serialFilePath) throws IOException{
        File f = new File(serialFilePath);
        if (!f.exists())
            return false;

        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(serialFilePath)){
            prop.load(in);
        }
        String s = prop.getProperty("do_backup");
        if (s.equals("true"))
            return true;
        return false;
    }

    /**
     * The boolean from renameTo is not checked, so a rename that does not happen leaves both files
     * as they were and reports nothing.
     */
    public void renameCachedFiles(String oldFilePath, String newFilePath){
        File nf = new File(newFilePath);
        File of = new File(oldFilePath);
        of.renameTo(nf);
    }

    /**
     * Deletes only an existing file and ignores delete's result.
     */
    public void removeCachedFiles(String FilePath){
        File f = new File(FilePath);
        if (f.exists())
            f.delete();
    }
}
