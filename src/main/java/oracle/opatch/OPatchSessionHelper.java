package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.opatch.conflicttextualinterpreter.selectbetterpatch.IndexPair;

public class OPatchSessionHelper
{
  /**
   * Merges the copy file versions of all entries into a new map; where several entries carry
   * one file, the greater version wins.
   */
  public static Map<String, String> getCopyFileVer(OneOffEntry[] entries)
  {
    Map<String, String> merged = new HashMap<String, String>();
    for (OneOffEntry entry : entries)
    {
      for (Map.Entry<String, String> file : entry.getCopyFileVersions().entrySet())
      {
        String known = merged.get(file.getKey());
        if (known == null || isGreaterDecimal(file.getValue(), known) == 1)
        {
          merged.put(file.getKey(), file.getValue());
        }
      }
    }
    return merged;
  }

  /**
   * Compares dot-separated versions piece by piece as decimal numbers, a missing piece counting
   * as 0. Returns 1 when first is greater, 0 when equal, -1 when smaller.
   */
  public static int isGreaterDecimal(String first, String second)
  {
    String[] firstPieces = first.split("\\.");
    String[] secondPieces = second.split("\\.");
    for (int i = 0; i < Math.max(firstPieces.length, secondPieces.length); i++)
    {
      BigInteger a = i < firstPieces.length ? new BigInteger(firstPieces[i]) : BigInteger.ZERO;
      BigInteger b = i < secondPieces.length ? new BigInteger(secondPieces[i]) : BigInteger.ZERO;
      int cmp = a.compareTo(b);
      if (cmp != 0)
      {
        return cmp > 0 ? 1 : -1;
      }
    }
    return 0;
  }

  /**
   * Hex SHA-256 of the IDs of the patches applied in the home: the sorted names of the folders
   * under inventory/oneoffs.
   */
  public static String getOhHash(String oracleHomePath) throws IOException
  {
    File home = new File(oracleHomePath);
    if (!home.isDirectory())
    {
      throw new IOException("Not a home folder: " + oracleHomePath);
    }
    List<String> patchIDs = new ArrayList<String>();
    File[] patches = new File(home, "inventory" + File.separator + "oneoffs").listFiles();
    if (patches != null)
    {
      for (File patch : patches)
      {
        if (patch.isDirectory())
        {
          patchIDs.add(patch.getName());
        }
      }
    }
    return sha256(patchIDs);
  }

  /**
   * The home's hash (first key) and the hash of the incoming entries' IDs and copy file versions
   * (second key), neither depending on order.
   */
  public static IndexPair getHashCodes(String oracleHomePath, OneOffEntry[] pis) throws IOException
  {
    List<String> incoming = new ArrayList<String>();
    for (OneOffEntry pi : pis)
    {
      incoming.add(pi.getPatchID() + new TreeMap<String, String>(pi.getCopyFileVersions()));
    }
    return new IndexPair(getOhHash(oracleHomePath), sha256(incoming));
  }

  private static String sha256(List<String> lines)
  {
    Collections.sort(lines);
    try
    {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      for (String line : lines)
      {
        digest.update((line + "\n").getBytes(StandardCharsets.UTF_8));
      }
      return String.format("%064x", new BigInteger(1, digest.digest()));
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
