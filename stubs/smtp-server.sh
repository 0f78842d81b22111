#!/usr/bin/env bash
# Stand-in for the mail server: Debian's aiosmtpd on localhost, printing each mail it receives.
# Usage: bash stubs/smtp-server.sh [port]   (the port of the settings' smtp.port, 2525 by default)
set -eu
if ! /usr/bin/python3 -c 'import aiosmtpd' 2>/dev/null; then
  apt-get update -q && apt-get install -y -q python3-aiosmtpd
fi
exec /usr/bin/python3 -m aiosmtpd -n -l "localhost:${1:-2525}"
