/*
 * Declares an interface with no methods, so implementers take on no behaviour.
 */
package cool.taomu.software.fig.scheduler;

public interface ISender {



}
