package oracle.opatch;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An incoming patch. Its copy file versions are keyed by the file's path inside the patch.
 */
public class PatchObject
{
  private String patchID;
  private String patchUniqID;
  private PatchInventory patchInventory;
  private PatchComponent[] components;
  private Map<String, String> copyFileVersions;

  public PatchObject(String patchID, String patchUniqID, PatchInventory patchInventory,
                     PatchComponent[] components, Map<String, String> copyFileVersions)
  {
    this.patchID = patchID;
    this.patchUniqID = patchUniqID;
    this.patchInventory = patchInventory;
    this.components = components;
    this.copyFileVersions = copyFileVersions;
  }

  public PatchInventory getPatchInventory()
  {
    return patchInventory;
  }

  public String getPatchUniqID()
  {
    return patchUniqID;
  }

  public PatchComponent[] getPatchComponents()
  {
    return components;
  }

  /**
   * The entry this patch gets once applied to the home: not applied yet (null date), each file
   * keyed by its path in the home.
   */
  public OneOffEntry toOneOffEntry(String oracleHomePath)
  {
    Map<String, String> homeFileVersions = new HashMap<String, String>();
    for (Map.Entry<String, String> file : copyFileVersions.entrySet())
    {
      homeFileVersions.put(new File(oracleHomePath, file.getKey()).getPath(), file.getValue());
    }
    return new OneOffEntry(patchID, null, components, homeFileVersions);
  }
}
