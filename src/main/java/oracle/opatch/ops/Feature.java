/*
 * Features that Support.isSupport can be asked about; SYMBOL is the only one.
 */
package oracle.opatch.ops;

public enum Feature
{
  SYMBOL
}
