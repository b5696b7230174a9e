/*
 * Holds one flag, fixed at construction, telling whether a patch is an in-house testing patch.
 */
package oracle.opatch;

public class PatchInventory
{
  private boolean inHouseTestingPatch;

  public PatchInventory(boolean inHouseTestingPatch)
  {
    this.inHouseTestingPatch = inHouseTestingPatch;
  }

  public boolean isInHouseTestingPatch()
  {
    return inHouseTestingPatch;
  }
}
