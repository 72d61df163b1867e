/*
 * Fetches a signal string by invoking a reflected static method and parses it into a token and a
 * signal. The fetch then stores both on a shared SignalsBuilder. The constructor passes two fixed
 * encoded strings, the attempt number and 3 to the base task, which supplies the method.
 */
package ads.pool;

import java.lang.reflect.InvocationTargetException;

public final class SignalFetchTask extends BaseSignalTask {
    public SignalFetchTask(AppEnvironment appSettings, String clientMetaData, String key, SignalsBuilder object, int attempt, int timeoutMillis) {
        super(appSettings, "eijqHhj6HRHTR2kiOBr06o0WXa90aPfb55Jus8IsGuh+gWTtvWAdzIROEcsjSbn8", "zwHuLsgj/SpT7P1yA2TTitRWF3b0MhirZyQt+GevFp0=", object, attempt, 3);
    }

    @Override
    public final void fetch() throws IllegalAccessException, InvocationTargetException {
        // The extended-signal flag is read on every fetch and passed to the reflected call next to
        // the app context.
        Flag<Boolean> flag = Flags.includeExtendedSignal;
        boolean enabled = FlagStore.getInstance().getValue(flag).booleanValue();
        String signal = (String)this.method.invoke(null, new Object[]{this.environment
                .getContext(), Boolean.valueOf(enabled)});
        SignalResult result = new SignalResult(signal);
        // Token and signal are written under the builder's lock, so other holders of the builder
        // never see one updated without the other.
        synchronized (this.signals) {
            this.signals.setToken(result.token);
            this.signals.setSignal(result.signal);
            return;
        }
    }
}
