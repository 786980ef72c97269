/*
 * Pairs a boolean flag with an int count, both package-visible.
 */
package arch.arm64;

public class FlagCount {
    boolean flag;
    int count;
	
	FlagCount(boolean flag,int count ){
		this.flag=flag;
		this.count=count;
	}
	
}
