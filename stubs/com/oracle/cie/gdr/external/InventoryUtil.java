// Stand-in for the outside inventory library's class of this name. The project only looks for
// it on the classpath (Support.isOUISymbolSupported); it is on the test classpath alone.
package com.oracle.cie.gdr.external;

public class InventoryUtil {
}
