// Stand-in for a timeline period: holds its uid and position offset.
package app.media;

public class PeriodInfo {
    public Object uid;
    public long offsetUs;
}
