#!/usr/bin/env bash
# Runs a command with the stand-in servers up: the Money8 web service (stubs/money8, ports 80
# and 443) and prosody (stubs/prosody, port 5222). Both are stopped when the command ends; its exit code
# is this script's.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
python3 stubs/money8/server.py > target/money8.log 2>&1 &
money8=$!
bash stubs/prosody/run.sh start || { kill $money8; exit 1; }
for i in $(seq 50); do
    (echo > /dev/tcp/127.0.0.1/80 && echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done
"$@"
code=$?
bash stubs/prosody/run.sh stop
kill $money8 2>/dev/null
wait $money8 2>/dev/null
exit $code
