// Stand-in for a parameter holder type.
package holders;

public class ParamHolder {
}
