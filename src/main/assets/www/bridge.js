// The page side of the native bridge: a native call that answers takes a callback id from NativeBridge.call,
// and the app hands the result back through NativeBridge.resultForCallback(id, [values]).
var NativeBridge = {
    callbacks: {},
    nextId: 1,
    call: function (callback) {
        var id = this.nextId++;
        this.callbacks[id] = callback;
        return id;
    },
    resultForCallback: function (id, args) {
        var callback = this.callbacks[id];
        if (callback) {
            callback.apply(null, args);
        }
    }
};

function show(text) {
    document.getElementById('out').textContent = typeof text === 'string' ? text : JSON.stringify(text);
}

window.addEventListener('load', function () {
    CFNotification_.postNotificationWithName('CFLoaded');
});
