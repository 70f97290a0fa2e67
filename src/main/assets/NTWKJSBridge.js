// JS bridge injected into the web view's pages: the page calls window.postMsgToNative(msg[, cb])
// with {methodId, reqData}; it reaches the app's AndroidJSBridge.postMsgToNative(json). An answer
// for a callback comes back through NTWKJSBridge.callbackToWeb(callback_id, data).
(function () {
    if (typeof window.postMsgToNative === 'function') {
        return;
    }
    var callbacks = {};
    var seq = 0;
    window.postMsgToNative = function (msg, cb) {
        if (typeof msg === 'string') {
            msg = JSON.parse(msg);
        }
        if (typeof cb === 'function') {
            seq += 1;
            msg.callback_id = 'ntwk_cb_' + seq;
            callbacks[msg.callback_id] = cb;
        }
        window.AndroidJSBridge.postMsgToNative(JSON.stringify(msg));
    };
    window.NTWKJSBridge = {
        callbackToWeb: function (callbackId, data) {
            var cb = callbacks[callbackId];
            if (cb) {
                delete callbacks[callbackId];
                cb(data);
            }
        }
    };
})();
