/*
 * Holds the app's custom C2D_MESSAGE permission name as a nested string constant.
 */
package ixverel.mtome.com.ixverel_rowing_pop;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ixverel.mtome.com.ixverel_rowing_pop.permission.C2D_MESSAGE";
  }
}
