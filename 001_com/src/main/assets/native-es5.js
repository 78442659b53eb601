// Built-in script of the JS runtime, in its plainest working form: it marks the runtime as loaded.
var cgNativeRuntime = { loaded: true };
