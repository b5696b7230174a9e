/*
 * Nests StatusCheck, the immutable outcome of one prerequisite check: a numeric status code and a
 * result text, stored per OPatchPatchPrereq in maps that NApplyDataSerializer writes.
 */
package oracle.opatch.opatchsdk;

public class OPatchTarget {

    public static class StatusCheck {

        private final int statusCode;
        private final String result;

        public StatusCheck(int statusCode, String result){
            this.statusCode = statusCode;
            this.result = result;
        }

        public int getStatusCode(){
            return statusCode;
        }

        public String getResult(){
            return result;
        }
    }
}
