/*
 * Checks Support's two answers: that the SYMBOL feature is reported supported, and that a patch
 * counts as an in-house testing patch with UPI only when it is both in-house and has a UPI other
 * than 0.
 */
package oracle.opatch.ops;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.opatch.PatchComponent;
import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;

import org.junit.Test;

public class SupportTest
{
  private final Support support = new Support();

  private static PatchObject patch(boolean inHouse, String upi)
  {
    return new PatchObject("201", upi, new PatchInventory(inHouse), new PatchComponent[0], null);
  }

  @Test
  public void symbolIsSupportedWithInventoryLibraryOnClasspath()
  {
    // Expects true while com.oracle.cie.gdr.external.InventoryUtil is on the test classpath.
    assertTrue(support.isSupport(Feature.SYMBOL));
  }

  @Test
  public void inHouseTestingPatchWithUPI()
  {
    assertTrue(support.isInHouseTestingPatchWithUPI(patch(true, "5001")));
    // UPI 0 counts as no UPI, even for an in-house patch.
    assertFalse(support.isInHouseTestingPatchWithUPI(patch(true, "0")));
    assertFalse(support.isInHouseTestingPatchWithUPI(patch(false, "5001")));
  }
}
