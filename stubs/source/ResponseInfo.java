// Stand-in for load response info: its data type.
package source;

public class ResponseInfo {
    public int type;
}
