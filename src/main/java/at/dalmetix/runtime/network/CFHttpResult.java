package at.dalmetix.runtime.network;

/**
 * The answer to a {@link CFHttpRequest}, handed to the page as {resultCode, resultBody}.
 */
public class CFHttpResult {

    private int resultCode;
    private String resultBody;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultBody() {
        return resultBody;
    }

    public void setResultBody(String resultBody) {
        this.resultBody = resultBody;
    }

    @Override
    public String toString() {
        return resultCode + " " + resultBody;
    }
}
