// WeikeJSBridge: the page side of the app's JS bridge.
// A page queues messages (objects with an "actionType") with WeikeJSBridge.send(msg) or
// WeikeJSBridge.invoke(actionType, data); the bridge then loads weikescheme://__WEIKEJB_QUEUE_MESSAGE__
// in a hidden iframe; the app intercepts that url and calls WeikeJSBridge.fetchQueue(), which hands
// the queued messages, as a JSON array, to androidInterface.onReceiveValue(json).
// The app injects this file after every page load: a second injection keeps the existing bridge.
(function () {
    if (window.WeikeJSBridge) {
        return;
    }
    var QUEUE_URL = 'weikescheme://__WEIKEJB_QUEUE_MESSAGE__';
    var sendMessageQueue = [];
    var messagingIframe = null;

    function createIframe() {
        if (messagingIframe || !document.documentElement) {
            return;
        }
        messagingIframe = document.createElement('iframe');
        messagingIframe.style.display = 'none';
        document.documentElement.appendChild(messagingIframe);
    }

    function send(message) {
        if (!message) {
            return;
        }
        sendMessageQueue.push(message);
        createIframe();
        if (messagingIframe) {
            messagingIframe.src = QUEUE_URL;
        } else {
            fetchQueue();
        }
    }

    function invoke(actionType, data) {
        var message = {};
        if (data) {
            for (var key in data) {
                if (Object.prototype.hasOwnProperty.call(data, key)) {
                    message[key] = data[key];
                }
            }
        }
        message.actionType = actionType;
        send(message);
    }

    function fetchQueue() {
        if (sendMessageQueue.length === 0) {
            return '[]';
        }
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        if (window.androidInterface && window.androidInterface.onReceiveValue) {
            window.androidInterface.onReceiveValue(messageQueueString);
        }
        return messageQueueString;
    }

    window.WeikeJSBridge = {
        send: send,
        invoke: invoke,
        fetchQueue: fetchQueue
    };

    createIframe();
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WeikeJSBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})();
