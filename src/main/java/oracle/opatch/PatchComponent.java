/*
 * Holds a component's name and version, both set once in the constructor and only read afterwards.
 */
package oracle.opatch;

public class PatchComponent
{
  private String name;
  private String version;

  public PatchComponent(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getName()
  {
    return name;
  }

  public String getVersion()
  {
    return version;
  }
}
