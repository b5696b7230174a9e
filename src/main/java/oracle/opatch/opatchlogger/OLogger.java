package oracle.opatch.opatchlogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes each line to the java.util.logging logger "oracle.opatch"; println also prints it on
 * standard output, printlnOnLogAndVerbose only when the system property opatch.verbose is true.
 */
public class OLogger {

    private static final Logger LOGGER = Logger.getLogger("oracle.opatch");

    public static void println(String s){
        System.out.println(s);
        LOGGER.info(s);
    }

    public static void printlnOnLogAndVerbose(String s){
        if (Boolean.getBoolean("opatch.verbose"))
            System.out.println(s);
        LOGGER.log(Level.FINE, s);
    }
}
