// Page side of the Jockey stand-in (stubs/android/com/jockeyjs): Jockey.send(type, payload) hands the event to the app.
window.Jockey = {
    send: function (type, payload) {
        JockeyBridge.send(type, JSON.stringify(payload || {}));
    }
};
