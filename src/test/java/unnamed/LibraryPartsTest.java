/*
 * Robolectric tests for library classes: keyed context elements that combine with plus, drop with
 * minusKey and fold in order; a dispatcher and its limited-parallelism view; disposal of job nodes
 * from a single state or a circular list, also under parallel disposal; observer kind lookup with
 * caching; a node iterator that survives removal; a configuration listener; resuming workers on
 * foreground; value equality; a parcel round trip; positional reads from a stream; and an encoder
 * that always throws. Small fixtures at the end stand in for observers, job nodes and an adapter
 * class.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.res.Configuration;
import android.os.Parcel;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void contextElementsByKey() throws Exception {
        PreHandlerUncaughtHandler handler = new PreHandlerUncaughtHandler();
        SingletonContextElement single = SingletonContextElement.INSTANCE;
        // The handler is keyed by EXCEPTION_HANDLER, while the singleton element is its own key,
        // as the combined lookups show.
        assertSame(handler, handler.get(HandlerKeys.EXCEPTION_HANDLER));
        assertNull(handler.get(single));
        assertSame(EmptyExecContext.INSTANCE, single.minusKey(single));
        assertSame(handler, handler.minusKey(single));
        // Folding the combination gives keys in insertion order, [EXCEPTION_HANDLER, single];
        // adding a newer handler replaces the old one and moves its key last.
        ExecContext both = handler.plus(single);
        assertSame(handler, both.get(HandlerKeys.EXCEPTION_HANDLER));
        assertSame(single, both.get(single));
        assertSame(single, both.minusKey(HandlerKeys.EXCEPTION_HANDLER));
        assertEquals(Arrays.asList(HandlerKeys.EXCEPTION_HANDLER, single), keys(both));
        PreHandlerUncaughtHandler newer = new PreHandlerUncaughtHandler();
        ExecContext replaced = both.plus(newer);
        assertSame(newer, replaced.get(HandlerKeys.EXCEPTION_HANDLER));
        assertEquals(Arrays.asList(single, HandlerKeys.EXCEPTION_HANDLER), keys(replaced));
        // Adding the empty context returns the element unchanged.
        assertSame(single, single.plus(EmptyExecContext.INSTANCE));
        // The test only requires this dispatch to return without throwing.
        handler.dispatchUncaught(new RuntimeException("ignored on 28+"));
    }

    @Test
    public void dispatcherKeysAndLimitedParallelism() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        AbstractDispatcher base = new AbstractDispatcher() {
            @Override
            public void dispatch(ExecContext context, Runnable runnable) {
                pool.execute(runnable);
            }
        };
        // The dispatcher answers both its own key and InterceptorKey, but not a SubKey over the
        // handler key; removing its own key leaves the empty context, and removing an unrelated
        // key returns it unchanged.
        assertSame(base, base.getElement(AbstractDispatcher.KEY));
        assertSame(base, base.getElement(InterceptorKey.INSTANCE));
        assertNull(base.getElement(new SubKey(HandlerKeys.EXCEPTION_HANDLER, new DispatcherCast(1))));
        assertSame(EmptyExecContext.INSTANCE, base.minusKey(AbstractDispatcher.KEY));
        assertSame(base, base.minusKey(HandlerKeys.EXCEPTION_HANDLER));
        assertTrue(base.isDispatchNeeded(base));
        assertFalse(InlineDispatcher.INSTANCE.isDispatchNeeded(base));
        // A parallelism of 0 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> base.limitedParallelism(0));

        // With a limit of 2 on a 4-thread pool, five tasks all blocking on gate must never run
        // more than two at once.
        AbstractDispatcher limited = base.limitedParallelism(2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            limited.dispatch(limited, () -> {
                // most keeps the highest count of tasks running at once.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                started.countDown();
                await(gate);
                running.decrementAndGet();
                done.countDown();
            });
        }
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The pause gives a wrongly started third task time to appear before the running count is
        // read.
        Thread.sleep(100);
        assertEquals(2, running.get());
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, most.get());
        pool.shutdown();
    }

    @Test
    public void disposeDetachesNodeFromItsJob() {
        // When the job's state is one node, disposing a different node leaves it, and disposing
        // that node resets the state to Internals.EMPTY.
        JobCore job = new JobCore();
        Node single = node(job);
        job.state = single;
        node(job).dispose();
        assertSame(single, job.state);
        single.dispose();
        assertSame(Internals.EMPTY, job.state);

        // With a list as state, disposal unlinks the node, marks its next with RemovedMarker, and
        // leaves the list linked to itself yet still the job's state.
        StateNodeList list = new StateNodeList();
        Node first = node(job);
        Node second = node(job);
        link(list, first, second);
        job.state = list;
        first.dispose();
        assertSame(second, list.next);
        assertSame(list, second.prev);
        assertTrue(first.next instanceof RemovedMarker);
        second.dispose();
        assertSame(list, list.next);
        assertSame(list, list.prev);
        assertSame(list, job.state);
        // Stress run: 3000 rounds of 100 nodes ring-linked after the list head and disposed in
        // parallel; the list must end linked to itself every round, so concurrent removal of
        // neighbours loses no links.
        LinkedNode[] nodes = new LinkedNode[101];
        for (int round = 0; round < 3000; round++) {
            Arrays.setAll(nodes, i -> i > 0 ? node(job) : list);
            link(nodes);
            Arrays.stream(nodes, 1, 101).parallel().forEach(node -> ((Node) node).dispose());
            assertTrue(list.next == list && list.prev == list);
        }
    }

    @Test
    public void observerKindsAreResolvedAndCached() {
        // A class with an @OnEvent method resolves to kind 1 and is recorded in knownClasses; a
        // class with a matching generated adapter class resolves to 2, a subclass inherits 2 with
        // a one-entry adapter list, and both results are cached.
        assertEquals(1, ObserverKindResolver.getObserverKind(Annotated.class));
        assertEquals(Boolean.TRUE, CallbackInfoCache.INSTANCE.knownClasses.get(Annotated.class));
        assertEquals(2, ObserverKindResolver.getObserverKind(Generated.class));
        assertEquals(2, ObserverKindResolver.getObserverKind(GeneratedChild.class));
        assertEquals(1, ((List) ObserverKindResolver.adapterCache.get(GeneratedChild.class)).size());
        assertEquals(2, ObserverKindResolver.kindCache.get(Generated.class));
        assertEquals(1, ObserverKindResolver.kindCache.get(Annotated.class));
    }

    @Test
    public void nodeIteratorSurvivesRemovalOfCurrentNode() {
        NodeList list = new NodeList();
        ListNode a = new ListNode();
        ListNode b = new ListNode();
        ListNode c = new ListNode();
        // Builds a three-node list a, b, c by hand.
        a.next = b;
        b.previous = a;
        b.next = c;
        c.previous = b;
        list.head = a;
        NodeIterator iterator = new NodeIterator(list);
        assertSame(a, iterator.next());
        assertSame(b, iterator.next());
        // b is removed after being returned and the list relinked around it; the iterator must
        // still go on to c and then stop.
        iterator.onNodeRemoved(b);
        a.next = c;
        c.previous = a;
        assertSame(c, iterator.next());
        assertFalse(iterator.hasNext());

        iterator = new NodeIterator(list);
        assertSame(a, iterator.next());
        // Here the removed node is the head, and the head moves to c before the next call.
        iterator.onNodeRemoved(a);
        list.head = c;
        c.previous = null;
        assertTrue(iterator.hasNext());
        assertSame(c, iterator.next());
    }

    @Test
    public void configListenerForwardsChangesAndOnlyCompleteTrim() {
        List<String> calls = new ArrayList<>();
        MemoryAwareComponent target = new MemoryAwareComponent() {
            @Override
            public void onConfigurationChanged(boolean recursive) {
                calls.add("config " + recursive);
            }

            @Override
            public void onTrimMemory(boolean recursive) {
                calls.add("trim " + recursive);
            }
        };
        // Kind 0 forwards a configuration change as onConfigurationChanged(false); kind 1 forwards
        // trim only at level 80 (TRIM_MEMORY_COMPLETE), ignoring level 60.
        new ConfigListener(target, 0).accept(new Configuration());
        ConfigListener trim = new ConfigListener(target, 1);
        trim.accept(60);
        trim.accept(80);
        assertEquals(Arrays.asList("config false", "trim false"), calls);
    }

    @Test
    public void foregroundResumesOnlyActiveAppsWorkers() {
        AppContext active = new AppContext("active");
        AppContext inactive = new AppContext("inactive");
        // INSTANCES is static, so both entries are removed at the end to keep other tests clean.
        inactive.active.set(false);
        AppContext.INSTANCES.put(active.name, active);
        AppContext.INSTANCES.put(inactive.name, inactive);
        BackgroundStateNotifier notifier = new BackgroundStateNotifier();
        // Going to the background resumes nothing; returning to the foreground resumes the active
        // app's worker once and leaves the inactive one alone.
        notifier.notifyBackgroundStateChanged(true);
        assertEquals(0, active.worker.get().resumeCount);
        notifier.notifyBackgroundStateChanged(false);
        assertEquals(1, active.worker.get().resumeCount);
        assertEquals(0, inactive.worker.get().resumeCount);
        assertSame(AppContext.getInstance(), AppContext.getInstance());
        AppContext.INSTANCES.remove(active.name);
        AppContext.INSTANCES.remove(inactive.name);
    }

    @Test
    public void valueTypesCompareAsDocumented() {
        ServiceKey key = new ServiceKey("calls");
        KeyFeaturePair pair = new KeyFeaturePair(key, new ServiceFeature("ring", 2));
        // Equality is by value: a new ServiceKey with the same name matches, a feature number of 3
        // instead of 2 does not, and null fields compare equal.
        assertEquals(pair, new KeyFeaturePair(new ServiceKey("calls"), new ServiceFeature("ring", 2)));
        assertEquals(pair.hashCode(), new KeyFeaturePair(key, new ServiceFeature("ring", 2)).hashCode());
        assertNotEquals(pair, new KeyFeaturePair(key, new ServiceFeature("ring", 3)));
        assertEquals(new KeyFeaturePair(null, null), new KeyFeaturePair(null, null));
    }

    @Test
    public void sessionInfoParcelRoundTrip() {
        // Nine fields, including a null title; the int at byte offset 8 must equal (4 << 16) | 1,
        // i.e. 262145, before the parcel is rewound and read back whole.
        SessionInfo info = new SessionInfo(3, 200, 5, 1000L, 2000L, "room-1", null, 640, 480);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(8);
        assertEquals((4 << 16) | 1, parcel.readInt());
        parcel.setDataPosition(0);
        SessionInfo back = SessionInfo.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(3, 200, 5, 1000L, 2000L, "room-1", null, 640, 480),
                Arrays.asList(back.version, back.code, back.flags, back.startTime, back.endTime, back.room, back.title, back.width, back.height));
        parcel.recycle();
    }

    @Test
    public void streamMediaDataSourceReadsAtPositions() {
        // Ten bytes 0..9: a zero length reads 0, and reads past the requested length stop at the
        // end, so position 9 yields one byte.
        StreamMediaDataSource source = new StreamMediaDataSource(new SeekableInputStream(new ByteArrayInputStream(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9})));
        byte[] buffer = new byte[4];
        assertEquals(0, source.readAt(0, buffer, 0, 0));
        assertEquals(4, source.readAt(0, buffer, 0, 4));
        assertArrayEquals(new byte[]{0, 1, 2, 3}, buffer);
        assertEquals(2, source.readAt(7, buffer, 0, 2));
        assertArrayEquals(new byte[]{7, 8, 2, 3}, buffer);
        // Reading three bytes from position 2 into offset 1 turns the buffer [7, 8, 2, 3] into [7,
        // 2, 3, 4].
        assertEquals(3, source.readAt(2, buffer, 1, 3));
        assertArrayEquals(new byte[]{7, 2, 3, 4}, buffer);
        // Negative positions, positions past the data and position 10 (the end) all return -1, and
        // the source's position field is then -1.
        assertEquals(-1, source.readAt(-1, buffer, 0, 4));
        assertEquals(-1, source.readAt(12, buffer, 0, 4));
        assertEquals(1, source.readAt(9, buffer, 0, 4));
        assertEquals(-1, source.readAt(10, buffer, 0, 4));
        assertEquals(-1L, source.position);
    }

    @Test
    public void encodeAlwaysThrows() {
        // A null event throws NullPointerException and a String event ClassCastException, so no
        // input encodes.
        assertThrows(NullPointerException.class, () -> MessagingClientEventExtension.INSTANCE.encode(null, null));
        assertThrows(ClassCastException.class, () -> MessagingClientEventExtension.INSTANCE.encode("event", null));
    }

    public static class Annotated implements LifecycleListener {
        @OnEvent
        public void onStart() {
        }
    }

    /**
     * Fixture resolved through the adapter class declared at the end of this file.
     */
    public static class Generated implements LifecycleListener {
    }

    public static class GeneratedChild extends Generated {
    }

    /**
     * Minimal job node that cannot be cancelled; the tests need only its dispose behaviour.
     */
    static class Node extends JobSupport {
        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public void onCancel(Throwable cause) {
        }
    }

    private static Node node(JobCore job) {
        // Ties the node to the job so dispose updates that job's state.
        Node node = new Node();
        node.jobNode = job;
        return node;
    }

    /**
     * Links nodes into a circle in both directions: for (list, first, second) the chain is list,
     * first, second and back to list.
     */
    private static void link(LinkedNode... nodes) {
        for (int i = 0; i < nodes.length; i++) {
            LinkedNode following = nodes[(i + 1) % nodes.length];
            nodes[i].next = following;
            following.prev = nodes[i];
        }
    }

    private static List<Object> keys(ExecContext context) {
        List<Object> keys = new ArrayList<>();
        // Collects each element's key in the order fold visits them.
        context.fold(keys, (list, element) -> {
            keys.add(element.getKey());
            return list;
        });
        return keys;
    }

    private static void await(CountDownLatch latch) {
        try {
            // Waits at most 5 s and ignores a timeout, so a stuck gate cannot hang the pool; an
            // interrupt becomes a RuntimeException.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

/** The generated adapter that ObserverKindResolver looks up for LibraryPartsTest.Generated. */
class LibraryPartsTest_Generated_LifecycleAdapter {
    LibraryPartsTest_Generated_LifecycleAdapter(LibraryPartsTest.Generated observer) {
    }
}
