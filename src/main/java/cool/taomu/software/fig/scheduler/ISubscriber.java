/*
 * Callback the scheduler's dispatch loop calls with each matching entry's message text.
 */
package cool.taomu.software.fig.scheduler;

public interface ISubscriber {

	public void message(final String message);


}
