// Stand-in for ExoMedia's scale types (ExoMedia 4 is not served; 5 needs AndroidX).
package player;

public enum VideoScaleType {
    FIT_CENTER
}
