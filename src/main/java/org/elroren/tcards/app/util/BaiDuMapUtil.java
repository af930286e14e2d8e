/*
 * Two coordinate transforms: one shifts a point by fixed offsets after perturbing its radius and
 * angle with small sine and cosine terms, the other reverses those steps.
 */
package org.elroren.tcards.app.util;

public class BaiDuMapUtil
{
	private static final double x_pi = 52.35987755982988;

	// The converted coordinates are computed but not returned
	public static void bd_encrypt(double gg_lat, double gg_lon,double bd_lat, double bd_lon){
		  double x = gg_lon, y = gg_lat;
		  // Radius and angle each get a tiny perturbation driven by the opposite coordinate.
		  double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(x_pi * y);
		  double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x_pi * x);
		  double lon = Math.cos(theta) * z + 0.0065;
		  double lat = Math.sin(theta) * z + 0.006;
	}  

	// The converted coordinates are computed but not returned
	public static void bd_decrypt(double bd_lat, double bd_lon,double gg_lat, double gg_lon){  
		  // The offsets come off first, then the perturbation is subtracted, undoing the steps in
		  // reverse order.
		  double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		  double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(x_pi * y);
		  double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x_pi * x);
		  double lon = z * Math.cos(theta);
		  double lat = z * Math.sin(theta);
		}  
}
