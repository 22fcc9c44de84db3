// Stand-in for ExoMedia's listener (ExoMedia 4 is not served; 5 needs AndroidX).
package playerevents;

public interface ErrorListener {
    boolean onError(Exception e);
}
