/*
 * Answers capability queries: isSupport maps only the SYMBOL feature to a runtime class-presence
 * probe and returns false for every other feature, while a separate check combines a patch's
 * in-house testing flag with its numeric unique ID.
 */
package oracle.opatch.ops;

import oracle.opatch.PatchInventory;
import oracle.opatch.PatchObject;

public class Support implements ISupport
{
  public boolean isSupport(Feature feature )
  {
    boolean isSupport = false;
    if(feature.equals(Feature.SYMBOL)) {
      isSupport = isOUISymbolSupported();

    }

    return isSupport;
  }

  public boolean isOUISymbolSupported(){
      boolean isOUISymbolSupported = true;
      try
      {
        // Only whether the class loads matters; if it is absent from the classpath, symbol support
        // is reported as unavailable.
        Class.forName("com.oracle.cie.gdr.external.InventoryUtil");
      }
      catch(ClassNotFoundException ex)
      {
        isOUISymbolSupported = false;
      }

      return isOUISymbolSupported;
  }

  /* return true: if the patch is in-house testing patch and it's UPI is positive number
             false: not.
  */
  public boolean isInHouseTestingPatchWithUPI(PatchObject po)
  {
    boolean houseTestingWithUPI = false;
    PatchInventory pInv = po.getPatchInventory();
    if (pInv.isInHouseTestingPatch())
    {
      String upi = po.getPatchUniqID();
      // Zero or negative IDs give false; a non-numeric ID makes parseInt throw
      // NumberFormatException to the caller.
      if (Integer.parseInt(upi) > 0)
      {
        houseTestingWithUPI = true;
      }
    }

    return houseTestingWithUPI;
  }
}
