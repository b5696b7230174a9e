package oracle.opatch;

import java.io.File;

public class OPatchEnv
{
  /**
   * The folder of the cached prereq results: the system property opatch.prereq.result, else
   * prereq_result in the working folder. Created when missing.
   */
  public static String getPrereqResult()
  {
    File dir = new File(System.getProperty("opatch.prereq.result", "prereq_result"));
    dir.mkdirs();
    return dir.getPath();
  }
}
