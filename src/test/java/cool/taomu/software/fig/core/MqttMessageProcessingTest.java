package cool.taomu.software.fig.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

public class MqttMessageProcessingTest {

	public static class Results {
		public SenderEntity one(FigData<Object> data) {
			return FigCoreTest.reply("a");
		}

		public SenderEntity[] array(FigData<Object> data) {
			return new SenderEntity[] { FigCoreTest.reply("b"), FigCoreTest.reply("c") };
		}

		public List<Object> list(FigData<Object> data) {
			return List.of(FigCoreTest.reply("d"), "no entity");
		}

		public String other(FigData<Object> data) {
			return "e";
		}

		public void nothing(FigData<Object> data) {
		}
	}

	@Test
	void queuesEntitiesAloneInArraysAndInListsAndNothingElse() throws Exception {
		LinkedBlockingQueue<SenderEntity> queue = new LinkedBlockingQueue<>();
		MqttMessageProcessing processing = new MqttMessageProcessing(null, null, null, null, queue);
		for (String name : new String[] { "one", "array", "list", "other", "nothing" }) {
			processing.callClient(Results.class.getMethod(name, FigData.class), new FigData<>(), new Results());
		}
		assertEquals(List.of("a", "b", "c", "d"), queue.stream().map(SenderEntity::getMessage).toList());
	}
}
