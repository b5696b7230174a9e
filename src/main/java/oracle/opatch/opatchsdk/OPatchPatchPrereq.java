package oracle.opatch.opatchsdk;

/**
 * A prerequisite check known by its number, 0 to 41. getInstance hands out one shared object per
 * number, so a key read back is the key that was written.
 */
public class OPatchPatchPrereq {

    private static final OPatchPatchPrereq[] PREREQS = new OPatchPatchPrereq[42];
    static {
        for (int i = 0; i < PREREQS.length; i++)
            PREREQS[i] = new OPatchPatchPrereq(i);
    }

    private final int value;

    private OPatchPatchPrereq(int value){
        this.value = value;
    }

    public static OPatchPatchPrereq getInstance(int value){
        return PREREQS[value];
    }

    public int getValue(){
        return value;
    }
}
