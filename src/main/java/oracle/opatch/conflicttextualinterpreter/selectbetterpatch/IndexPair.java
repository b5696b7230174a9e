/*
 * Pairs two string keys as an immutable value for use as a map key or with equals.
 * OPatchSessionHelper.getHashCodes fills it with the home's hash and the incoming patches' hash.
 */
package oracle.opatch.conflicttextualinterpreter.selectbetterpatch;

import java.util.Objects;

/**
 * A pair of keys, equal to another pair with equal keys.
 */
public class IndexPair {

    private final String firstKey;
    private final String secondKey;

    public IndexPair(String firstKey, String secondKey){
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    public String getFirstKey(){
        return firstKey;
    }

    public String getSecondKey(){
        return secondKey;
    }

    @Override
    public boolean equals(Object o){
        if (!(o instanceof IndexPair))
            return false;
        IndexPair other = (IndexPair)o;
        // Objects.equals lets either key be null; two pairs whose keys are both null are equal.
        return Objects.equals(firstKey, other.firstKey) && Objects.equals(secondKey, other.secondKey);
    }

    @Override
    public int hashCode(){
        // Built from the same two keys that equals compares, so equal pairs always hash alike.
        return Objects.hash(firstKey, secondKey);
    }
}
