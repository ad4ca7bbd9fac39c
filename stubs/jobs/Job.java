// Stand-in for a job record: its id, flag and the slots the caller fills.
package jobs;

public class Job {
    public final int id;
    public final boolean flag;
    public Object source, target, extra;
    public String name;

    public Job(int id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }
}
