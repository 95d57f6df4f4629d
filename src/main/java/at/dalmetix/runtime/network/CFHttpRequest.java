package at.dalmetix.runtime.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request as a page sends it to {@link CFNetworkClient}: url, method, headers, body and, for uploads,
 * the URI of the file to send (binaryFile).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFHttpRequest {

    private String url;
    private String method = "GET";
    private Map<String, String> headers = new HashMap<>();
    private String body = "";
    private String binaryFile;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBinaryFile() {
        return binaryFile;
    }

    public void setBinaryFile(String binaryFile) {
        this.binaryFile = binaryFile;
    }
}
