#!/bin/sh
# Stand-in for the NAS SDK start script. ShUtils.startSdk runs it as
#   sh stubs/sdk.sh ip port address type tmppath downloadpath sdkdir naspath
# It creates the folders it is given and starts stubs/NasStub.java (the stand-in for the NAS SDK
# and the cloud drive's open API) in the background on the given port, logging to
# <sdkdir>/stub.log. It does nothing when a stand-in already answers on that port.
PORT="$2"
if command -v curl >/dev/null 2>&1 && curl -s -o /dev/null "http://localhost:$PORT/filewatcher?method=list"; then
    exit 0
fi
mkdir -p "$5" "$6" "$7" "$8"
nohup java "$(dirname "$0")/NasStub.java" "$@" >> "$7/stub.log" 2>&1 < /dev/null &
