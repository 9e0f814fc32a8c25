package com.wellato.TaskFramework.Utils;

public class Maths {
	
	//Hypotenuse computed by scaling with the larger value to avoid overflow
	public static double hypot(double x, double y) {
		double t;
		double hypot = 0;
		double xA = Math.abs(x);
		double yA = Math.abs(y);
		// Dividing by the larger magnitude keeps t*t at most 1, e.g. (3,4): t=0.75,
		// 4*sqrt(1.5625)=5. Both zero gives 0.
		if (xA > yA) {
			t = y/x;
			hypot = Math.abs(x)*Math.sqrt(1+t*t);
		}
		else if (y != 0) {
			t = x/y;
			hypot = Math.abs(y)*Math.sqrt(1+t*t);
		}
		return hypot;
	}
	
}
