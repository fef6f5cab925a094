// The ad page's mraid object and the SDK core the native side calls. Calls from the creative are
// passed to the native "androidBridge"; the native side reports back through AdSDK.core.
(function () {
  var bridge = window.androidBridge;
  var props = { state: 'loading', placementType: 'inline', viewable: false, maxSize: {}, screenSize: {},
    defaultPosition: {}, currentPosition: {}, supports: [], expandProperties: { width: -1, height: -1, useCustomClose: false },
    orientationProperties: { allowOrientationChange: true, forceOrientation: 'none' }, resizeProperties: {} };
  var listeners = {};
  var services = { tiltChange: 1, shake: 1, headingChange: 1, locationChange: 1, rotationChange: 1, networkChange: 1 };

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
  }

  var core = {
    fireChangeEvent: function (changes) {
      for (var key in changes) {
        props[key] = changes[key];
        if (key === 'state') fire('stateChange', [changes[key]]);
        if (key === 'viewable') fire('viewableChange', [changes[key]]);
        if (key === 'currentPosition') fire('sizeChange', [changes[key].width, changes[key].height]);
        fire(key, [changes[key]]);
      }
    },
    fireErrorEvent: function (message, action) { fire('error', [message, action]); },
    fireShakeEvent: function () { fire('shake', []); },
    completedHostCommand: function () { fire('hostCommandCompleted', []); }
  };

  window.AdSDK = { core: core };
  window.mraid = {
    getVersion: function () { return '2.0'; },
    signalReady: function () { fire('ready', []); },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      if (services[event]) bridge.service(event, true);
    },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
      if (services[event]) bridge.service(event, false);
    },
    getState: function () { return props.state; },
    getPlacementType: function () { return props.placementType; },
    isViewable: function () { return props.viewable; },
    getMaxSize: function () { return props.maxSize; },
    getScreenSize: function () { return props.screenSize; },
    getDefaultPosition: function () { return props.defaultPosition; },
    getCurrentPosition: function () { return props.currentPosition; },
    supports: function (feature) { return props.supports.indexOf(feature) >= 0; },
    getExpandProperties: function () { return props.expandProperties; },
    setExpandProperties: function (p) { props.expandProperties = p; },
    getOrientationProperties: function () { return props.orientationProperties; },
    setOrientationProperties: function (p) { props.orientationProperties = p; bridge.setOrientationProperties(JSON.stringify(p)); },
    getResizeProperties: function () { return props.resizeProperties; },
    setResizeProperties: function (p) { props.resizeProperties = p; },
    expand: function (url) { bridge.expand(url || '', JSON.stringify(props.expandProperties), JSON.stringify(props.orientationProperties)); },
    resize: function () { bridge.resize(JSON.stringify(props.resizeProperties)); },
    close: function () { bridge.close(); },
    open: function (url) { bridge.open(url); },
    useCustomClose: function (use) { props.expandProperties.useCustomClose = use; },
    fireEvent: function (name, payload) { bridge.fireEvent(name, payload === undefined ? '' : String(payload)); }
  };
})();
