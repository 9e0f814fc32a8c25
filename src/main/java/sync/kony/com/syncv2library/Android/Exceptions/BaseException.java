package sync.kony.com.syncv2library.Android.Exceptions;

/**
 * Base Class for all exception from Actions
 * 
 */
public class BaseException extends Exception {

    private int errorCode;
    private String domain;
    private Object userInfo;

    /**
     * Subclasses supply code, domain and message here; userInfo stays null until setUserInfo is
     * called.
     */
    protected BaseException(int errorCode, String domainName, String message) {
        super(message);
        this.errorCode = errorCode;
        domain = domainName;
    }

    /**
     * Returns the error code
     * @return integer error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the error domain
     *
     * @return String Domain of the error.
     */
    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }


    /**
     * Returns any extra data supplied during exception construction
     *
     * @return Object extra data for the exception
     */
    public Object getUserInfo() {
        return userInfo;
    }
    /**
     * Holds any value; it is returned exactly as given, with no copy or type check.
     */
    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }
}
