#!/bin/bash
# Starts the web API stand-in (ApiServer.java) on 127.0.0.1:80, runs the given command, then stops it.
cd "$(dirname "$0")/../.."
mkdir -p target
java stubs/api/ApiServer.java stubs/api > target/api-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do
    grep -q "API stand-in" target/api-server.log && break
    kill -0 $server 2>/dev/null || { cat target/api-server.log; exit 1; }
    sleep 0.2
done
"$@"
