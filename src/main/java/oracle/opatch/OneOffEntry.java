package oracle.opatch;

import java.util.Date;
import java.util.Map;

/**
 * A patch as the home's inventory records it. The copy file versions map the path in the home
 * of each file that the patch copies to that file's version.
 */
public class OneOffEntry
{
  private String patchID;
  private Date appliedDate;
  private PatchComponent[] components;
  private Map<String, String> copyFileVersions;

  public OneOffEntry(String patchID, Date appliedDate, PatchComponent[] components,
                     Map<String, String> copyFileVersions)
  {
    this.patchID = patchID;
    this.appliedDate = appliedDate;
    this.components = components;
    this.copyFileVersions = copyFileVersions;
  }

  public String getPatchID()
  {
    return patchID;
  }

  public Date getAppliedDate()
  {
    return appliedDate;
  }

  public PatchComponent[] getAllComponents()
  {
    return components;
  }

  public Map<String, String> getCopyFileVersions()
  {
    return copyFileVersions;
  }
}
