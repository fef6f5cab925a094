if (!window.AdSDK || !window.mraid) { return; }
