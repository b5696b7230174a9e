package oracle.opatch.ops;

import oracle.opatch.PatchObject;

/**
 * This interface is created for the purpose of to check dependent jars existing
 * in the system as well as the compatible version.
 *
 */
public interface ISupport
{

  /** Check whether the specified feature is supported.
   * @param feature which needs to determine it's support
   * @return boolean - true if the feature is supported
   *                 - false if the feature is not supported.
   */
  public boolean isSupport(Feature feature);

  /** verify the given patch is in-house testing patch with UPI.
   * @param po the given patch
   * @return true: is in-house testing patch with UPI
   *         false: not
   *
   */
  public boolean isInHouseTestingPatchWithUPI(PatchObject po);
}
